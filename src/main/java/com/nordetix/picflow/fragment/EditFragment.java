/*
 * Runs the slideshow preview and edit screen: a square canvas shows the current picture while
 * PicPlayProgressView drives picture playback and an optional MediaPlayer plays the chosen track
 * alongside it. Bottom-bar buttons either open one editing sub-fragment (music, speed or
 * watermark) in fl_content or hand the current picture to the host SortActivity's own editor. Each
 * sub-fragment reports back through the listener methods here, which update the shared params
 * bundle, currentTime and mPosition and then call show() to rewind the preview and restore the
 * main menu. Filters are rendered on background AsyncTasks that rewrite the ImageEditBean bitmaps
 * and ask the host to refresh each changed picture. setBeanList must run after the views exist and
 * before playback, because the callbacks index beanList directly.
 */
package com.nordetix.picflow.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordetix.filter.opengl.Filter;
import com.nordetix.moreapp.util.RCImageUtils;
import com.nordetix.picflow.R;
import com.nordetix.picflow.activity.MusicActivity;
import com.nordetix.picflow.activity.SortActivity;
import com.nordetix.picflow.constants.Constants;
import com.nordetix.picflow.bean.AudioInfo;
import com.nordetix.picflow.bean.ImageEditBean;
import com.nordetix.picflow.fragment.AdjustTimeFragment.OnAdjustTimeListener;
import com.nordetix.picflow.fragment.FilterListFragment.OnFilterConfirmListener;
import com.nordetix.picflow.fragment.MusicFragment.OnMusicEditListener;
import com.nordetix.picflow.fragment.WatermarkFragment.OnWatermarkChangeListener;
import com.nordetix.picflow.util.EventUtil;
import com.nordetix.picflow.util.ImageManager2;
import com.nordetix.picflow.util.ToastUtil;
import com.nordetix.picflow.util.Utils;
import com.nordetix.picflow.util.VideoParams;
import com.nordetix.picflow.widget.PicPlayProgressView;
import com.nordetix.picflow.widget.PicPlayProgressView.OnPicPlayListener;
import com.nordetix.picflow.widget.PicPlayProgressView.OnPicPlayProgressChangeListener;

import java.io.File;
import java.util.List;

/**
 * Hosts the preview and editing screen for a picture slideshow. It plays the pictures on the
 * progress view, plays the chosen audio with a MediaPlayer, and swaps one editing sub-fragment at
 * a time into R.id.fl_content. It reads and writes the playback state in params, the video length
 * and audio start time, and the default for an unset video length is 15 * 1000 ms.
 */
public class EditFragment extends Fragment implements OnClickListener, OnTouchListener, OnAdjustTimeListener,
        OnFilterConfirmListener, OnMusicEditListener, OnFilterSelectedListener, OnWatermarkChangeListener,
        OnPicPlayListener, OnPicPlayProgressChangeListener {

    private static final String TAG = "EditFragment";
    /**
     * Message code the handler answers by making the progress view visible again; the menu click
     * posts it after hiding the view, so the view reappears once the queue reaches the message.
     */
    private static final int SHOW_PROGRESS_VIEW = 111;
    /**
     * Width of the default display in pixels, read in onCreateView before initView uses it to make
     * the canvas square.
     */
    private int screenWidth;

    private ImageView iv_main;

    private LinearLayout rg_bottom_edit;
    private PicPlayProgressView progressView;

    private ImageView ib_play;

    /**
     * Position of the filter last picked in the filter list, stored by onFilterSelected.
     */
    private int currentFilterPosition = 0;
    private Filter currentFilter; // 当前选择的滤镜
    private List<ImageEditBean> beanList;
    private AudioInfo audioInfo;

    private MediaPlayer audioMediaPlayer;// 音频播放器
    /**
     * Flag from the last onFilterSelected call, passed into FilterImageTask when filterConfirm
     * starts it.
     */
    private boolean isFromUser;

    /**
     * 当前主画布第几张
     */
    private int mPosition;
    /**
     * Milliseconds each picture takes: the video length divided by the picture count, truncated.
     * For example, 15000 ms over 4 pictures gives 3750.
     */
    private long perTime;

    private TextView watermark;
    private FrameLayout progressBarContainer;
    private Bitmap currentFilterBitmap;

    /**
     * Copy of the video length taken when the speed menu opens, so restoreData can put that value
     * back into params.
     */
    private Bundle lastParam = new Bundle();

    /**
     * 显示编辑的Fragment
     */
    Fragment fragment = null;

    /**
     * The empty string means no track is chosen. The music button, play and progressChange test
     * for it, and an unusable pick resets it to empty.
     */
    private String audioPath = "";// 音频文件路径地址

    /**
     * Created on the first play that has a track, then released and set to null by musicDelete and
     * onDestroy, so every use checks it for null first.
     */
    private MediaPlayer mediaPlayer;

    private int AUDIO_START_TIME = 0;// 音频从第几秒开始播放

    /**
     * Set while a sub-fragment occupies fl_content, by changeFragment and createMusicFragment;
     * show clears it.
     */
    private boolean isFragmentMenuShowing = false; // 是否正在显示功能菜单
    /**
     * Filter last chosen in onFilterSelected; filterConfirm applies it to every picture.
     */
    private Filter filter;

    /**
     * Created with no Looper argument, so it handles messages on the looper of the thread that
     * builds the fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SHOW_PROGRESS_VIEW:
                progressView.setVisibility(View.VISIBLE);
                break;
            }
        }
    };

    /**
     * Audio position in milliseconds, the unit of MediaPlayer.seekTo and getCurrentPosition. The
     * next play resumes from here.
     */
    private int currentTime = 0; // 当前播放到第几秒
    /**
     * Whole-list filter task. filterConfirm stops it if it is still running before it starts the
     * next one.
     */
    private FilterImageTask filterTask;
    /**
     * Every reader passes its own default for a missing key, so an unset key gives 15000 ms of
     * video or a 0 ms audio start and never fails. The speed menu writes the length and
     * musicSeekTo writes the start.
     */
    private Bundle params = new Bundle();

    /**
     * Builds the fragment with the bundle as its arguments, which the framework keeps across
     * recreation.
     */
    public static Fragment getInstance(Bundle bundle) {
        Fragment fragment = new EditFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Display.getWidth gives the pixel width in the current orientation; initView uses it for
        // both sides of the canvas.
        screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        View contentView = inflater.inflate(R.layout.fragment_edit, container, false);
        initView(contentView);
        return contentView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        Log.e("...." + requestCode, ".." + "." + resultCode);
        // HOME_SEL_AUDIO_REQUEST is the music picker started from the rb_music case. Any other result,
        // including a cancel, only restores the main menu through show().
        if (requestCode == Constants.HOME_SEL_AUDIO_REQUEST && resultCode == Activity.RESULT_OK) {

            // The picker returns a content Uri, which RCImageUtils turns into a file path; the
            // null check below covers a Uri that yields no path.
            Uri uri = data.getData();
            audioPath = RCImageUtils.getRealPath(getActivity(), uri);
            System.out.println("audioPath" + audioPath);

            // Only paths ending in .mp3 or .m4a are accepted, and endsWith is case-sensitive. Any
            // other path, or a null one, clears audioPath, shows a toast and returns to the main
            // menu.
            if (audioPath != null && (audioPath.endsWith(".mp3") || audioPath.endsWith(".m4a"))) {

                File file = new File(audioPath);

                // File.length returns 0 for a missing file as well as for an empty one, so both
                // are treated as unsupported.
                if (file.length() == 0) {
                    audioPath = "";
                    ToastUtil.showToast(getActivity(), R.string.edit_not_support_audio);
                    show();
                } else {

                    // The menu click hid the progress view; it is shown again before the music
                    // sub-fragment takes fl_content.
                    progressView.setVisibility(View.VISIBLE);

                    createMusicFragment(audioPath);

                    try {
                        setAudioPath(audioPath);
                    } catch (Exception e) {
                        audioPath = "";
                        ToastUtil.showToast(getActivity(), R.string.edit_not_support_audio);
                        show();

                        e.printStackTrace();
                    }

                }

            } else {

                audioPath = "";

                ToastUtil.showToast(getActivity(), R.string.edit_not_support_audio);
                show();

            }

        } else {
            show();
        }

    }

    private void initView(View contentView) {

        iv_main = (ImageView) contentView.findViewById(R.id.iv_main);
        // Setting both width and height to the screen width makes the canvas a square as wide as
        // the display.
        ViewGroup.LayoutParams mainLp = iv_main.getLayoutParams();
        mainLp.width = screenWidth;
        mainLp.height = screenWidth;
        iv_main.setLayoutParams(mainLp);
        iv_main.setImageResource(R.drawable.pic);
        iv_main.setOnTouchListener(this);

        rg_bottom_edit = (LinearLayout) contentView.findViewById(R.id.rg_bottom_edit);
        // Each child of the bottom bar gets its own FragmentOnClickListener, which dispatches on
        // the child's view id through createFragmentById.
        for (int i = 0; i < rg_bottom_edit.getChildCount(); i++) {
            rg_bottom_edit.getChildAt(i).setOnClickListener(new FragmentOnClickListener());
        }

        progressView = (PicPlayProgressView) contentView.findViewById(R.id.progressView);
        // This fragment receives the view's play callbacks (onPlay, playOver) and its progress
        // callback (progressChange).
        progressView.setOnPicPlayListener(this);
        progressView.setOnPicPlayProgressChangeListener(this);

        ib_play = (ImageView) contentView.findViewById(R.id.ib_play);
        ib_play.setOnClickListener(this);

        progressBarContainer = (FrameLayout) contentView.findViewById(R.id.progressBarContainer);

        // 拦截点击，避免穿透到下层
        progressBarContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        watermark = (TextView) contentView.findViewById(R.id.watermark);

        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "BUBBLEGUMSANS-REGULAR.TTF");
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        // Scales WATERMARKTEXTSIZE from a RESOLUTION-wide frame to this screen's pixel width,
        // using float division and then truncating to int. On a screen exactly RESOLUTION pixels
        // wide the result equals WATERMARKTEXTSIZE.
        int textSize = (int) (width * Constants.WATERMARKTEXTSIZE / (float) Constants.RESOLUTION);

        Log.e("....", "....textSize" + textSize);
        watermark.setTypeface(typeface);
        // TextView.setTextSize(float) expects sp, so the pixel size is converted first.
        watermark.setTextSize(Utils.px2sp(getActivity(), textSize));

        SharedPreferences sp = getActivity().getSharedPreferences("WatermarkInfo", Context.MODE_PRIVATE);
        // The stored type defaults to WATERMARK_DEFAULT. Only a different stored type lets the
        // saved custom text replace what the layout shows.
        int type = sp.getInt("type", Constants.WATERMARK_DEFAULT);

        String watermark_string = sp.getString("watermark", "");

        if (type != Constants.WATERMARK_DEFAULT) {
            watermark.setText(watermark_string);
        }

    }

    // 切换每一个功能对应的Fragment
    private void changeEditMenuContent(View v, int id) {

        // createFragmentById returns null when the action runs elsewhere (music picker, image
        // editor). changeFragment then clears fl_content.
        changeFragment(createFragmentById(v, id));
    }

    // 编辑完后的返回
    public void show() {

        // replay pauses and rewinds both players, so leaving any menu restarts the preview from
        // the stored audio start.
        replay();
        isFragmentMenuShowing = false;
        // Brings back the host's action bar, which the menu click hid for every button except
        // rb_edit.
        getActivity().getActionBar().show();
        progressView.setVisibility(View.VISIBLE);
        rg_bottom_edit.setVisibility(View.VISIBLE);

        // 移除存在Fragment
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        // Removes only the sub-fragment held in the field and leaves the reference in place, which
        // is why isFunctionFragmentShow checks isVisible rather than null. commitAllowingStateLoss
        // lets the removal go through even after state has been saved.
        if (fragment != null) {
            transaction.remove(fragment).commitAllowingStateLoss();
        }

    }

    /**
     * Returns true only while the stored sub-fragment is attached and shown. A removed one that is
     * still held in the field gives false.
     */
    public boolean isFunctionFragmentShow() {
        return fragment != null && fragment.isVisible();
    }

    /**
     * Stores the sub-fragment for a bottom-bar id in the field and returns it, or returns null
     * when another screen handles the action. An id that matches no case returns the field
     * unchanged.
     */
    private Fragment createFragmentById(View v, int viewId) {
        switch (viewId) {
        case R.id.rb_music:

            // With no track yet, the music library activity is started for a result and
            // onActivityResult builds the music fragment. With a track, the music editor opens
            // directly.
            if ("".equals(audioPath)) {
                // 音乐库

                Intent intent = new Intent(getActivity(), MusicActivity.class);
                startActivityForResult(intent, Constants.HOME_SEL_AUDIO_REQUEST);
                getActivity().overridePendingTransition(R.anim.image_fragmet_in, R.anim.image_fragmet_out);

                // null makes the following changeFragment clear fl_content while the picker is
                // open.
                fragment = null;

            } else {

                createMusicFragment(audioPath);
            }

            EventUtil.Preview.preview_music(getActivity());

            break;
        case R.id.rb_speed:
            // 调节视频播放速度

            // 备份当前videolength
            lastParam.putInt(VideoParams.PARAM_KEY_VIDEO_LENGTH, params.getInt(VideoParams.PARAM_KEY_VIDEO_LENGTH, 15 * 1000));

            // The time adjuster receives the picture count and the current length in ms, 15000
            // when unset.
            Bundle bundle = new Bundle();
            bundle.putInt("photo_count", beanList.size());
            bundle.putInt(VideoParams.PARAM_KEY_VIDEO_LENGTH, params.getInt(VideoParams.PARAM_KEY_VIDEO_LENGTH, 15 * 1000));
            fragment = AdjustTimeFragment.getInstance(bundle);
            ((AdjustTimeFragment) fragment).setOnAdjustTimeListener(this);

            EventUtil.Preview.preview_speed(getActivity());

            break;
        case R.id.rb_edit:
            // 图片编辑

            ib_play.setVisibility(View.VISIBLE);

            // No sub-fragment is used here: the host, which must be a SortActivity or these casts
            // throw ClassCastException, opens its own editor.
            fragment = null;
            ((SortActivity) getActivity()).isSortRequestImageEdit(false);
            ((SortActivity) getActivity()).showImageEditView(mPosition);
            // mPosition is reset only after showImageEditView has received it. The editor
            // therefore opens the picture that was on screen, and the canvas goes back to the
            // first picture.
            mPosition = 0;
            iv_main.setImageBitmap(beanList.get(mPosition).getThumbnail());

            EventUtil.Preview.preview_edit(getActivity());

            break;
        case R.id.rb_watermark:
            replay();

            fragment = new WatermarkFragment();
            ((WatermarkFragment) fragment).setOnWatermarkChangeListener(this);

            EventUtil.Preview.preview_watermark(getActivity());

            break;

        }

        return fragment;
    }

    /**
     * Pauses first, which saves the audio position. It then overwrites currentTime with the stored
     * start and seeks there, so the next play starts from the cut point rather than from the pause
     * point. For example, with a 5000 ms start the audio seeks to 5000. Last, the progress view is
     * rewound.
     */
    public void replay() {

        playPause();

        if (mediaPlayer != null) {
            currentTime = params.getInt(VideoParams.PARAM_KEY_AUDIO_START_TIME, 0);
            mediaPlayer.seekTo(params.getInt(VideoParams.PARAM_KEY_AUDIO_START_TIME, 0));
        }

        progressView.replay();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is released when the screen goes, so no sound plays on.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public String getAudioPath() {
        return audioPath;
    }

    /**
     * Only stores the path; the player is built from it on the next play.
     */
    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    /**
     * 创建音乐编辑主Fragment
     */
    public void createMusicFragment(String audioPath) {
        isFragmentMenuShowing = true;

        // The music editor receives the path and the current audio start in ms, so it opens at the
        // saved cut point.
        fragment = MusicFragment.getInstance(audioPath);
        ((MusicFragment) fragment).setAudioStartTime(params.getInt(VideoParams.PARAM_KEY_AUDIO_START_TIME, 0));
        changeFragment(fragment);
        ((MusicFragment) fragment).setOnMusicEditListener(this);
    }

    /**
     * A non-null fragment replaces whatever fl_content holds and sets the menu flag. null removes
     * the current occupant, if there is one.
     */
    private void changeFragment(Fragment newFragment) {
        FragmentManager fm = getChildFragmentManager();
        Fragment current = fm.findFragmentById(R.id.fl_content);
        FragmentTransaction transaction = fm.beginTransaction();

        if (newFragment != null) {
            isFragmentMenuShowing = true;
            transaction.replace(R.id.fl_content, newFragment).commitAllowingStateLoss();
        } else {
            if (current != null) {
                transaction.remove(current).commit();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Toggles playback: it starts when the progress view is idle and pauses through playPause
        // otherwise.
        switch (v.getId()) {
        case R.id.ib_play:
            // 播放

            if (!progressView.isPlaying()) {
                ib_play.setVisibility(View.GONE);
                progressView.setIsPlaying(true);

                if (!"".equals(audioPath)) {

                    // The player is built and prepared synchronously on the first play that has a
                    // track. If setDataSource or prepare throws, it is released and left null, so
                    // the slideshow plays silently and the next play tries again.
                    if (mediaPlayer == null) {
                        mediaPlayer = new MediaPlayer();
                        try {
                            mediaPlayer.setDataSource(audioPath);
                            mediaPlayer.prepare();
                        } catch (Exception e) {
                            e.printStackTrace();
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                    }

                    // Playback resumes from currentTime, which pause, seek and replay keep
                    // updated. A track that failed to load plays no sound.
                    if (mediaPlayer != null) {
                        mediaPlayer.seekTo(currentTime);
                        mediaPlayer.start();
                    }
                }
            } else {
                playPause();
            }

            break;

        }
    }

    /**
     * The play button comes back and the pictures pause in every case. The audio position is saved
     * into currentTime only if the track was actually playing, so the next play resumes there.
     */
    private void playPause() {

        ib_play.setVisibility(View.VISIBLE);
        progressView.pause();

        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            currentTime = mediaPlayer.getCurrentPosition();
            mediaPlayer.pause();
        }
    }

    public AudioInfo getAudioInfo() {
        return audioInfo;
    }

    /**
     * show runs first, and its replay sets currentTime to the stored start. Assigning
     * currentAudioTime afterwards makes the position reported by the music editor the one that
     * survives; the reverse order would lose it.
     */
    @Override
    public void musicSave(String audioPath, int currentAudioTime, AudioInfo audioInfo) {

        show();
        currentTime = currentAudioTime;
        this.audioInfo = audioInfo;

    }

    /**
     * Clearing the path and releasing the player returns the preview to silent pictures. show's
     * replay then finds no player and skips the audio seek.
     */
    @Override
    public void musicDelete() {
        audioPath = "";
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        show();
    }

    /**
     * The value becomes the audio start that replay, playOver and progressChange read, and it is
     * also the resume point for the next play. The host is then told the project has unsaved
     * changes.
     */
    @Override
    public void musicSeekTo(int seekTo) {
        ib_play.setVisibility(View.VISIBLE);
        params.putInt(VideoParams.PARAM_KEY_AUDIO_START_TIME, seekTo); // 修改背景音乐截取点第seekTo秒

        currentTime = seekTo;

        ((SortActivity) getActivity()).setSave(false);
    }

    public int getStartTime() {
        return params.getInt(VideoParams.PARAM_KEY_AUDIO_START_TIME, 0);
    }

    @Override
    public void musicStartPlay() {

    }

    /**
     * Stops the picture playback and resets it rather than only pausing it. The audio position is
     * saved if the track was playing, and the canvas shows the first picture.
     */
    @Override
    public void musicPause() {
        progressView.setIsPlaying(false);
        progressView.reset();

        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            currentTime = mediaPlayer.getCurrentPosition();
            mediaPlayer.pause();
        }

        iv_main.setImageBitmap(beanList.get(0).getThumbnail());
    }

    @Override
    public void onConfirm(int videoTime) {

        params.putInt(VideoParams.PARAM_KEY_VIDEO_LENGTH, videoTime);
        Log.i(TAG, "change videoTime" + videoTime);
        progressView.setVideoLength(videoTime);
        perTime = (long) (videoTime / (float) beanList.size());
        Log.i(TAG, "perTime" + perTime);

        show();
        ((SortActivity) getActivity()).setSave(false);
    }

    /**
     * Applies a length while it is still being adjusted, to params and the progress view only.
     * perTime and the open menu are left as they are.
     */
    @Override
    public void onTimeChanged(int videoTime) {
        params.putInt(VideoParams.PARAM_KEY_VIDEO_LENGTH, videoTime);
        Log.i(TAG, "change videoTime" + videoTime);
        progressView.setVideoLength(videoTime);
    }

    @Override
    public void onTimeDown() {
        ib_play.setVisibility(View.VISIBLE);
        replay();
    }

    public float getVideoTotalTime() {

        // Video length in ms, widened to float; 15000 when unset.
        return params.getInt(VideoParams.PARAM_KEY_VIDEO_LENGTH, 15 * 1000);
    }

    /**
     * Requires the views to exist and at least one picture, since index 0 is shown at once.
     * perTime is computed from the 15000 ms default, not from params. For example, 5 pictures give
     * 3000 ms each.
     */
    public void setBeanList(List<ImageEditBean> beanList) {
        this.beanList = beanList;
        iv_main.setImageBitmap(beanList.get(0).getThumbnail());
        progressView.setBitmapList(beanList);

        // 设置每一张图片占有的时间
        perTime = (long) (15 * 1000 / (float) beanList.size());

    }

    /**
     * 设置主画布的图片
     */
    public void setMainImage() {
        // An odd fit value crops to fill and an even one fits inside, so 1 crops and 2 fits.
        // Java's % gives -1 for negative odd values, so those fit.
        if (beanList.get(0).getFit() % 2 == 1) {
            iv_main.setScaleType(ScaleType.CENTER_CROP);
        } else {
            iv_main.setScaleType(ScaleType.FIT_CENTER);
        }
        iv_main.setImageBitmap(beanList.get(0).getThumbnail());
        mPosition = 0;
        progressView.setBitmapList(beanList);
        progressView.invalidate();
    }

    @Override
    public void onPlay(int picIndex) {

        // An index past the end of the list is ignored. A valid one becomes mPosition even when
        // another picture ends up on screen.
        if (picIndex <= beanList.size() - 1) {

            mPosition = picIndex;

            // A picture marked unfiltered, as the filter tasks mark it while it is pending, is not
            // shown. The loop checks indices picIndex down to 1 and shows the nearest earlier
            // filtered picture. For example, with pictures 3 and 2 unfiltered and 1 filtered,
            // picture 1 appears. If none matches, the canvas keeps its current image.
            if (!beanList.get(picIndex).isFiltered()) {

                for (int i = picIndex; i > 0; i--) {
                    if (beanList.get(i).isFiltered()) {
                        if (beanList.get(i).getFit() % 2 == 1) {
                            iv_main.setScaleType(ScaleType.CENTER_CROP);
                        } else {
                            iv_main.setScaleType(ScaleType.FIT_CENTER);
                        }
                        iv_main.setImageBitmap(beanList.get(i).getThumbnail());
                        return;
                    }
                }

                return;
            }

            if (beanList.get(picIndex).getFit() % 2 == 1) {
                iv_main.setScaleType(ScaleType.CENTER_CROP);
            } else {
                iv_main.setScaleType(ScaleType.FIT_CENTER);
            }

            iv_main.setImageBitmap(beanList.get(picIndex).getThumbnail());
        }
    }

    @Override
    public void playOver() {

        // Audio is paused and rewound to the stored start only if it was playing. Otherwise
        // currentTime keeps its last value.
        ib_play.setVisibility(View.VISIBLE);

        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            mediaPlayer.seekTo(params.getInt(VideoParams.PARAM_KEY_AUDIO_START_TIME, 0));
            currentTime = params.getInt(VideoParams.PARAM_KEY_AUDIO_START_TIME, 0);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Any press on the canvas pauses. Returning true consumes the gesture, so its later events
        // also come here.
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            playPause();
            break;
        }

        return true;
    }

    @Override
    public void progressChange(int picIndex, float percent) {

        // Audio follows the scrubbed position: start plus length times percent. For example, a
        // 2000 ms start, a 15000 ms length and a percent of 0.4 give 8000 ms. If seekTo throws,
        // the audio moves to the duration recorded in audioInfo instead.
        if (!"".equals(audioPath) && mediaPlayer != null) {

            int startTime = params.getInt(VideoParams.PARAM_KEY_AUDIO_START_TIME, 0);
            int videoLength = params.getInt(VideoParams.PARAM_KEY_VIDEO_LENGTH, 15 * 1000);
            int currentPosition = (int) (startTime + videoLength * percent);

            try {
                currentTime = currentPosition;
                mediaPlayer.seekTo(currentPosition);
            } catch (Exception e) {
                currentTime = audioInfo.getAudioDuring();
                mediaPlayer.seekTo(audioInfo.getAudioDuring());
                e.printStackTrace();
            }

        }

        mPosition = picIndex;
        // Unlike onPlay, the scrubbed picture is shown whether or not it is marked filtered.
        iv_main.setImageBitmap(beanList.get(picIndex).getThumbnail());

    }

    @Override
    public void onFilterSelected(Filter filter, boolean isFromUser, int position) {

        // Pauses, then re-renders only the picture on screen. The task takes its filter and flag
        // through its constructor, so storing the fields afterwards does not affect it; those
        // fields are what filterConfirm later applies to every picture.
        playPause();
        // 单独更改当前图片的滤镜
        new FilterImageCurrentTask(filter, isFromUser).execute();

        this.filter = filter;
        this.isFromUser = isFromUser;
        this.currentFilterPosition = position;
        ((SortActivity) getActivity()).setSave(false);
    }

    @Override
    public Bitmap getFilterPreviewBitmap() {
        // Supplies no preview bitmap from this screen.
        return null;
    }

    /**
     * Renders one picture, the one at mPosition when doInBackground runs, with the chosen filter.
     * The overlay covers the screen while it works. execute uses AsyncTask's default serial
     * executor.
     */
    class FilterImageCurrentTask extends AsyncTask<Void, Void, Void> {

        private Filter filter;
        private boolean isFromUser;

        public FilterImageCurrentTask(Filter filter, boolean isFromUser) {
            this.filter = filter;
            this.isFromUser = isFromUser;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBarContainer.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {

            // The picture is marked unfiltered first, so onPlay skips it while it is being
            // rebuilt. It is decoded again from its file, so the new filter is applied to the
            // source image and not on top of an earlier filter.
            ImageEditBean bean = beanList.get(mPosition);
            bean.setFiltered(false);
            bean.setFilter(filter);

            Bitmap bitmap = ImageManager2.drawThumbnail(bean.getImagePath(), 1, Constants.RESOLUTION, Constants.RESOLUTION);
            if (bean.getFilter() != null) {
                // A failed filter, including out-of-memory, is only logged, and the unfiltered
                // thumbnail is kept.
                try {
                    bitmap = bean.getFilter().filterBitmap(getActivity(), bitmap, false);
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }

            bean.setSrcBitmap(bitmap);

            // The flips are applied again because the bitmap was rebuilt from the file: 0 is
            // paired with the horizontal flag and 1 with the vertical flag.
            if (bean.isImageHorizontalReverse()) {
                bean.setSrcBitmap(ImageManager2.reverseBitmap(bean.getSrcBitmap(), 0));
            }

            if (bean.isImageVerticalReverse()) {
                bean.setSrcBitmap(ImageManager2.reverseBitmap(bean.getSrcBitmap(), 1));
            }

            // Flags the picture as edited and filtered, so onPlay shows it again.
            bean.setEdit(true);
            bean.setFiltered(true);
            bean.setInitBitmap(false);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The overlay is hidden before the activity check, so it goes away even if the screen
            // was left.
            progressBarContainer.setVisibility(View.GONE);
            if (getActivity() == null) {
                // The screen was left; its views are gone.
                return;
            }
            ((SortActivity) getActivity()).editTargetImage(mPosition);
            ((SortActivity) getActivity()).refreshSort();
            iv_main.setImageBitmap(beanList.get(mPosition).getThumbnail());
        }

    }

    /**
     * Applies one filter to every picture. The constructor runs on the calling thread; it assigns
     * the filter to each picture whose filter is a different instance and marks that picture
     * unfiltered. A picture already holding the same instance keeps its bitmap. doInBackground
     * renders the last picture first and then every other unfiltered picture in list order,
     * publishing each index so the host refreshes that picture. The running flag lets stopTask end
     * the work early, leaving the remaining pictures unfiltered.
     */
    class FilterImageTask extends AsyncTask<Void, Integer, Void> {

        private Filter filter;
        private boolean isFromUser;
        private boolean running = true;

        public FilterImageTask(Filter filter, boolean isFromUser) {
            this.filter = filter;
            this.isFromUser = isFromUser;

            for (int i = 0; i < beanList.size(); i++) {

                ImageEditBean bean = beanList.get(i);

                if (bean.getFilter() != filter) {// 是否已经刷过，第二次进入滤镜不刷新
                    bean.setFiltered(false);
                    bean.setFilter(filter);
                }

            }

            // On a device reporting the model htcone, the overlay stays up for the whole run and
            // the menu closes only in onPostExecute. On other devices filterConfirm closes it at
            // once.
            if ("htcone".equals(Build.MODEL.trim().toLowerCase())) {
                progressBarContainer.setVisibility(View.VISIBLE);
            }

        }

        /**
         * running is read between and after the filter calls. cancel(true) interrupts the worker
         * thread and makes AsyncTask call onCancelled instead of onPostExecute.
         */
        public void stopTask() {
            running = false;
            cancel(true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            Log.i("filter", "filter start");
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if ("htcone".equals(Build.MODEL.trim().toLowerCase())) {
                progressBarContainer.setVisibility(View.GONE);
                show();
            }

            Log.i("filter", "filter end");
        }

        @Override
        protected Void doInBackground(Void... params) {

            // The last picture is rendered and published before the loop. The loop then passes
            // over it, because it is already flagged filtered.
            ImageEditBean lastBean = beanList.get(beanList.size() - 1);
            if (!lastBean.isFiltered()) {
                Bitmap lastBitmap = ImageManager2.drawThumbnail(lastBean.getImagePath(), 1, Constants.RESOLUTION, Constants.RESOLUTION);
                if (lastBean.getFilter() != null) {
                    try {
                        lastBitmap = lastBean.getFilter().filterBitmap(getActivity(), lastBitmap, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                }

                // A stop that arrives during the filter call drops the result before it is stored.
                if (!running)
                    return null;

                lastBean.setSrcBitmap(lastBitmap);

                if (lastBean.isImageHorizontalReverse()) {
                    lastBean.setSrcBitmap(ImageManager2.reverseBitmap(lastBean.getSrcBitmap(), 0));
                }

                if (lastBean.isImageVerticalReverse()) {
                    lastBean.setSrcBitmap(ImageManager2.reverseBitmap(lastBean.getSrcBitmap(), 1));
                }

                lastBean.setEdit(true);
                lastBean.setFiltered(true);
                lastBean.setInitBitmap(false);

                publishProgress(beanList.size() - 1);

            }

            // The loop exits at the first check after running turns false. An error on one picture
            // is logged, and the loop moves on with that picture still unfiltered.
            for (int i = 0; i < beanList.size() && running; i++) {

                ImageEditBean bean = beanList.get(i);
                boolean isFilter = bean.isFiltered();

                try {
                    if (!isFilter) {

                        Bitmap bitmap = ImageManager2.drawThumbnail(bean.getImagePath(), 1, Constants.RESOLUTION, Constants.RESOLUTION);
                        if (bean.getFilter() != null) {
                            try {
                                bitmap = bean.getFilter().filterBitmap(getActivity(), bitmap, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } catch (OutOfMemoryError e) {
                                e.printStackTrace();
                            }
                        }

                        if (!running)
                            break;

                        bean.setSrcBitmap(bitmap);

                        if (bean.isImageHorizontalReverse()) {
                            bean.setSrcBitmap(ImageManager2.reverseBitmap(bean.getSrcBitmap(), 0));
                        }

                        if (bean.isImageVerticalReverse()) {
                            bean.setSrcBitmap(ImageManager2.reverseBitmap(bean.getSrcBitmap(), 1));
                        }

                        bean.setEdit(true);
                        bean.setFiltered(true);
                        bean.setInitBitmap(false);

                        publishProgress(i);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }

            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // values[0] is the index just rendered. The host updates that picture and its sort
            // list, and the progress view is redrawn only while it is idle.
            int i = values[0];
            if (getActivity() == null) {
                // The screen was left; its views are gone.
                return;
            }
            ((SortActivity) getActivity()).editTargetImage(i);
            ((SortActivity) getActivity()).refreshSort();

            if (!progressView.isPlaying()) {
                progressView.invalidate();
            }

            return;
        }

    }

    public void refreshMainView() {
        // mPosition must be a valid index into beanList.
        iv_main.setImageBitmap(beanList.get(mPosition).getThumbnail());
        iv_main.invalidate();
    }

    public void notifyProgressViewChange() {
        Log.e(TAG, "......notify");
        // Passes the list to the progress view again and redraws it, for use after the pictures
        // change elsewhere.
        progressView.setBitmapList(beanList);
        progressView.invalidate();

    }

    @Override
    public void filterConfirm() {

        // A task that is still running is stopped before the next one starts; a finished task is
        // simply replaced.
        if (filterTask != null) {

            if (filterTask.getStatus() == Status.RUNNING) {
                filterTask.stopTask();
                filterTask.cancel(true);
                filterTask = null;
            }

        }

        // 后台刷新滤镜效果
        filterTask = new FilterImageTask(filter, isFromUser);
        // Runs on the shared pool, so no pool is left behind per confirm.
        filterTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Except on htcone, the menu closes at once while the pictures are filtered in the
        // background.
        if (!"htcone".equals(Build.MODEL.trim().toLowerCase())) {
            show();
        }

    }

    @Override
    public void changeWatermark(int type, boolean save) {

        // Closes the menu first. DEFAULT shows PicsFlow and stores its type. USER_DEFINED shows
        // the stored custom text and stores its type. Any other type changes only the save flag.
        // The stored type is what initView reads the next time the screen opens. commit writes
        // synchronously.
        show();

        if (type == Constants.WATERMARK_DEFAULT) {
            watermark.setText("PicsFlow");

            SharedPreferences sp = getActivity().getSharedPreferences("WatermarkInfo", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("type", Constants.WATERMARK_DEFAULT);
            editor.commit();

            EventUtil.Preview.preview_watermark_picflow(getActivity());
        } else if (type == Constants.WATERMARK_USER_DEFINED) {

            SharedPreferences sp = getActivity().getSharedPreferences("WatermarkInfo", Context.MODE_PRIVATE);
            String watermark_string = sp.getString("watermark", "");
            watermark.setText(watermark_string);

            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("type", Constants.WATERMARK_USER_DEFINED);
            editor.commit();

            EventUtil.Preview.preview_watermark_custom(getActivity());
        }

        // Only a change the caller asks to save marks the project as having unsaved changes.
        if (save)
            ((SortActivity) getActivity()).setSave(false);
    }

    public void restoreData() {

        // Acts only when the stored sub-fragment is the time adjuster. The length returns to the
        // value backed up when the speed menu opened, and the progress view receives it again.
        if (fragment instanceof AdjustTimeFragment) {
            params.putInt(VideoParams.PARAM_KEY_VIDEO_LENGTH, lastParam.getInt(VideoParams.PARAM_KEY_VIDEO_LENGTH, 15));

            progressView.setVideoLength(params.getInt(VideoParams.PARAM_KEY_VIDEO_LENGTH, 15));
        }
    }

    /**
     * In order: rewind the preview, hide the progress view, then build and show the sub-fragment.
     * Every button except rb_edit also hides the action bar and bottom bar, which show restores.
     * When a sub-fragment is set, a message is posted that makes the progress view visible again
     * once the queue reaches it.
     */
    class FragmentOnClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {

            replay();
            progressView.setVisibility(View.INVISIBLE);

            changeEditMenuContent(v, v.getId());

            if (v.getId() != R.id.rb_edit) {
                getActivity().getActionBar().hide();
                rg_bottom_edit.setVisibility(View.GONE);
            }

            if (fragment != null) {
                handler.sendEmptyMessage(SHOW_PROGRESS_VIEW);
            }

        }
    }

}
