/*
 * Robolectric tests for the slideshow preview screen. Each test opens the sort screen with three
 * photos, moves on to the preview, and drives its controls through clicks, touch events and
 * activity results. All tests share the activity and the EditFragment fetched in setUp. After each
 * UI action the main looper is drained, so posted work has run before anything is asserted. The
 * tests cover playback, music, length, watermark and editor settings, and what happens when the
 * screen is left while work is still under way.
 */
package com.nordetix.picflow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nordetix.filter.opengl.Filter;
import com.nordetix.host.Host;
import com.nordetix.host.HostMediaProvider;
import com.nordetix.picflow.R;
import com.nordetix.picflow.Waits;
import com.nordetix.picflow.adapter.SortGridAdapter;
import com.nordetix.picflow.fragment.EditFragment;
import com.nordetix.picflow.widget.PicPlayProgressView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PreviewTest {
    private SortActivity activity;
    /**
     * The third fragment held by the activity's manager once the preview is showing. Assertions
     * read and write it directly instead of going through the views.
     */
    private EditFragment preview;

    /**
     * Order matters here. The preview fragment exists only after menu_next has been clicked and
     * the looper drained, so it is fetched last.
     */
    @Before
    public void setUp() throws Exception {
        Host.setUp();
        activity = SortActivityTest.open(new ArrayList<String>());
        shadowOf(activity).clickMenuItem(R.id.menu_next);
        idle();
        preview = (EditFragment) activity.getSupportFragmentManager().getFragments().get(2);
    }

    /**
     * Runs the messages already queued on the main looper, so work posted by clicks and fragment
     * transactions finishes before a test asserts.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks the view and then drains the looper, so the click's follow-up work is done when this
     * returns.
     */
    private void tap(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Drags the song's timeline (one screen width is 15 s) so that the music starts at the second. */
    static void startMusicAt(SortActivity activity, int second) {
        View cut = activity.findViewById(R.id.audioCutView);
        // Worked example: on a 480-pixel-wide screen, 5 s gives 480 * 5 / 15 = 160 pixels, so the
        // finger moves from x 200 to x 40. A leftward drag is what moves the start point later in
        // the song.
        float distance = activity.getResources().getDisplayMetrics().widthPixels * second / 15f;
        long now = SystemClock.uptimeMillis();
        // Down, move and up share one down time and are 50 ms apart, forming a single gesture for
        // the cut view.
        cut.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 10, 0));
        cut.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 200 - distance, 10, 0));
        cut.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 200 - distance, 10, 0));
    }

    /**
     * Taps the music tab and checks that the music list screen was requested. It then answers that
     * request with the file's URI as if the user had picked it.
     */
    private Intent chooseMusic(File file) {
        tap(R.id.rb_music);
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(MusicActivity.class.getName(), request.getComponent().getClassName());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
        return request;
    }

    @Test
    public void playPausesOnATapAndDraggingTheLineShowsThatPhoto() {
        ImageView play = (ImageView) activity.findViewById(R.id.ib_play);
        // The first tap starts playback, which hides the play button.
        tap(R.id.ib_play);
        assertFalse(play.isShown());
        View main = activity.findViewById(R.id.iv_main);
        long now = SystemClock.uptimeMillis();
        // A touch on the main image pauses playback, so the play button must be shown again.
        main.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(play.isShown());

        View line = activity.findViewById(R.id.progressView);
        float width = activity.getResources().getDisplayMetrics().widthPixels;
        // Scrubbing works as follows: with three photos, 80% of the width falls in the last third.
        // The main image must then show the third photo's thumbnail, the very same Bitmap object.
        line.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 10, 0));
        line.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, width * 0.8f, 10, 0));
        SortGridAdapter photos = (SortGridAdapter) ((GridView) activity.findViewById(R.id.mDragGridView)).getAdapter();
        assertSame(photos.getItem(2).getThumbnail(), ((BitmapDrawable) ((ImageView) main).getDrawable()).getBitmap());
    }

    @Test
    public void musicFromTheListIsKeptFromItsStartPointAndCanBeDeleted() throws Exception {
        tap(R.id.rb_music);
        Intent request = shadowOf(activity).getNextStartedActivity();
        // The request is used to build the music list screen itself. Its result code and intent
        // are then passed back to the sort screen by hand.
        MusicActivity music = Robolectric.buildActivity(MusicActivity.class, request).setup().get();
        ListView songs = (ListView) music.findViewById(R.id.music_list);
        assertEquals(1, songs.getCount());
        shadowOf(songs).performItemClick(0);
        assertTrue(music.isFinishing());
        shadowOf(activity).receiveResult(request, shadowOf(music).getResultCode(), shadowOf(music).getResultIntent());
        idle();
        assertTrue(activity.findViewById(R.id.audioCutView).isShown());
        assertTrue(preview.getAudioPath().endsWith("tone.mp3"));
        assertEquals("Start 0s/20s", ((TextView) activity.findViewById(R.id.tv_time_ratio)).getText().toString());
        // Dragging by five seconds of timeline must move the start to 5000 ms.
        startMusicAt(activity, 5);
        assertEquals(5000, preview.getStartTime());

        tap(R.id.bt_confirm);
        // After confirming, the cut view may be either gone from the layout or hidden; both pass.
        assertFalse(activity.findViewById(R.id.audioCutView) != null && activity.findViewById(R.id.audioCutView).isShown());
        assertTrue(preview.getAudioPath().endsWith("tone.mp3"));

        // Reopening the music tab offers the delete button. Deleting leaves the path as the empty
        // string, not null.
        tap(R.id.rb_music);
        tap(R.id.audio_delete);
        assertEquals("", preview.getAudioPath());
    }

    /** Takes the preview off the screen, as leaving it does. */
    private void leave() {
        // executePendingTransactions makes the removal, and with it the fragment's teardown,
        // happen before the next assertion.
        activity.getSupportFragmentManager().beginTransaction().remove(preview).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
    }

    @Test
    public void aSongThatFailsToLoadPlaysSilentlyAndThePlayerGoesWithTheScreen() throws Exception {
        final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
        // Players are recorded in creation order. ASSERT makes any call in a wrong state fail the
        // test at once, so the screen must not drive a player wrongly after a load fails.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
            players.add(shadow);
        });
        preview.setAudioPath(new File(Environment.getExternalStorageDirectory(), "Music/missing.mp3").getPath());
        // Play then pause with a file that does not exist. The first player must already be
        // released (END).
        tap(R.id.ib_play);
        tap(R.id.ib_play);
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());

        String tone = new File(Environment.getExternalStorageDirectory(), "Music/tone.mp3").getPath();
        // With the song registered, the second player must reach STARTED. Removing the fragment
        // must then release it.
        HostMediaProvider.registerAudio(tone);
        preview.setAudioPath(tone);
        tap(R.id.ib_play);
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
        leave();
        assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
    }

    @Test
    public void leavingThePreviewWhileTheFilterBatchRunsKeepsTheAppUp() throws Exception {
        final SortGridAdapter photos = (SortGridAdapter) ((GridView) activity.findViewById(R.id.mDragGridView)).getAdapter();
        // Picks a filter by index and confirms, then removes the fragment straight away while the
        // photos are being filtered.
        preview.onFilterSelected(Filter.getFilterByIndex(activity, 128), true, 1);
        preview.filterConfirm();
        leave();
        // Waits until the first and last photos are filtered. It then sleeps and drains the looper
        // so results posted after the screen left are handled. The test passes if none of this
        // throws.
        Waits.until("the batch", () -> photos.getItem(0).isFiltered() && photos.getItem(photos.getCount() - 1).isFiltered());
        Thread.sleep(200);
        idle();
    }

    @Test
    public void timelineLaidOutBeforeItsPhotosAndPlayedToItsEndEntersOnlyItsPhotos() throws Exception {
        // A separate timeline is laid out at 300 by 60 pixels before it has any photos. The test
        // only needs this not to throw.
        new PicPlayProgressView(activity).layout(0, 0, 300, 60);

        PicPlayProgressView line = (PicPlayProgressView) activity.findViewById(R.id.progressView);
        final List<Integer> entered = new ArrayList<Integer>();
        final boolean[] over = new boolean[1];
        // Records every position the line enters and flags the end of playback.
        line.setOnPicPlayListener(new PicPlayProgressView.OnPicPlayListener() {
            public void onPlay(int position) {
                entered.add(position);
            }

            public void playOver() {
                over[0] = true;
            }
        });
        line.setVideoLength(300);
        line.initParams();
        line.setIsPlaying(true);
        Canvas canvas = new Canvas(Bitmap.createBitmap(line.getWidth(), line.getHeight(), Bitmap.Config.ARGB_8888));
        // Redraws every 20 ms until playOver has been reported; each draw lets the playing line
        // move on.
        while (!over[0]) {
            Thread.sleep(20);
            line.draw(canvas);
        }
        int count = ((GridView) activity.findViewById(R.id.mDragGridView)).getAdapter().getCount();
        // The highest position entered must be the last photo's index, e.g. 2 for three photos, so
        // no position past the grid's photos was ever entered.
        assertEquals(count - 1, (int) java.util.Collections.max(entered));
    }

    @Test
    public void musicThatIsNotMp3OrM4aIsRefused() throws Exception {
        File wav = new File(Environment.getExternalStorageDirectory(), "Music/sound.wav");
        try (FileOutputStream out = new FileOutputStream(wav)) {
            out.write(new byte[] { 1, 2, 3 });
        }
        // A three-byte file with a .wav name is offered. It must be refused with a toast, and the
        // audio path must stay empty.
        chooseMusic(wav);
        assertEquals(activity.getString(R.string.edit_not_support_audio), ShadowToast.getTextOfLatestToast());
        assertEquals("", preview.getAudioPath());
    }

    @Test
    public void lengthIsSetFromThreeToFifteenSecondsWithThePerPhotoTime() {
        tap(R.id.rb_speed);
        SeekBar bar = (SeekBar) activity.findViewById(R.id.sb_time);
        // Progress 12000 - 9000 + 3000 = 6000 must give a 9-second total. The label shows this as
        // 3 seconds for each of the three photos.
        bar.setProgress(12000 - 9000 + 3000);
        assertEquals("Total 09.00s/03.00 s per photo", ((TextView) activity.findViewById(R.id.tv_time)).getText().toString());
        tap(R.id.iv_confirm);
        assertEquals(9000f, preview.getVideoTotalTime(), 0.1f);

        tap(R.id.rb_speed);
        // The Instagram preset must set the length to 15 s.
        tap(R.id.iv_instagram);
        tap(R.id.iv_confirm);
        assertEquals(15000f, preview.getVideoTotalTime(), 0.1f);
    }

    @Test
    public void customWatermarkOfAtMostFortyCharactersIsStoredAndShown() {
        tap(R.id.rb_watermark);
        tap(R.id.user_defined);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText text = (EditText) dialog.findViewById(R.id.mEditText);
        text.setText("My mark");
        text.setSelection(text.length());
        // Starting from the 7 characters of "My mark", 40 more keystrokes are tried at the cursor.
        // The field must stop at 40 characters.
        for (int i = 0; i < 40; i++) {
            // typed one key at a time at the cursor
            text.getText().insert(text.getSelectionStart(), "x");
        }
        assertEquals(40, text.getText().length());
        // The text is reset to a short mark before the dialog's OK button is pressed.
        text.setText("My mark");
        dialog.findViewById(R.id.ok).performClick();
        idle();
        tap(R.id.watermarkConfirm);
        assertEquals("My mark", ((TextView) activity.findViewById(R.id.watermark)).getText().toString());
        // The mark is saved in the WatermarkInfo preferences, with type 1 stored beside it.
        assertEquals("My mark", activity.getSharedPreferences("WatermarkInfo", Context.MODE_PRIVATE).getString("watermark", ""));
        assertEquals(1, activity.getSharedPreferences("WatermarkInfo", Context.MODE_PRIVATE).getInt("type", 0));
    }

    @Test
    public void editFromThePreviewOpensTheEditorAndConfirmReturns() throws Exception {
        tap(R.id.rb_edit);
        // The editor appears only after later work, so the test polls until it is shown and the
        // first photo has a matrix helper before confirming.
        Waits.until("the editor", () -> activity.findViewById(R.id.editArea).isShown());
        final SortGridAdapter photos = (SortGridAdapter) ((GridView) activity.findViewById(R.id.mDragGridView)).getAdapter();
        Waits.until("the photo", () -> photos.getItem(0).getMatrixHelper() != null);
        shadowOf(activity).clickMenuItem(R.id.menu_confirm);
        idle();
        // Confirming the edit returns to the preview, whose timeline is shown again.
        assertTrue(activity.findViewById(R.id.progressView).isShown());
    }
}
