/*
 * Edits the music of a video: it loads the track's duration, title and artist from the file path
 * in the arguments and lets the user pick a start point on an AudioCutView. Playback and save
 * actions are reported to an OnMusicEditListener. Metadata is read once in onCreate, so
 * onCreateView can rely on audioInfo. Dragging the timeline pauses playback through the listener,
 * and each timeline change seeks to the new position and refreshes the start/duration label.
 * Confirm saves the chosen start time together with the path and metadata, and delete asks the
 * listener to remove the music.
 */
package com.nordetix.picflow.fragment;

import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordetix.picflow.R;
import com.nordetix.picflow.bean.AudioInfo;
import com.nordetix.picflow.widget.AudioCutView;

public class MusicFragment extends Fragment implements View.OnClickListener ,View.OnTouchListener,AudioCutView.OnTimelineChangeListener {

	private AudioInfo audioInfo;
	private TextView tv_audio_info,tv_time_ratio;
	private String ratioTime;
	private float currentAudioTime = 0;
	private static final String TAG = "MusicFragment";
	private String mAudioPath;
	private static final String PARAM_KEY_AUDIO_PATH = "param_key_audio_path";
	private AudioCutView audioCutView;
	private int audio_start_time = 0;
	private OnMusicEditListener onMusicEditListener;
	  
	/**
	 * The audio path travels in the arguments bundle, which onCreate reads back.
	 */
	public static Fragment getInstance(String audioPath) {
		Bundle arguments = new Bundle();
		arguments.putString(PARAM_KEY_AUDIO_PATH, audioPath);
		Fragment fragment = new MusicFragment();
		fragment.setArguments(arguments);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAudioPath = getArguments().getString(PARAM_KEY_AUDIO_PATH);
		audioInfo = getAudioInfo();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	private AudioInfo getAudioInfo() {
		MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
		try {
			mediaMetadataRetriever.setDataSource(mAudioPath);
			String audioDuringStr = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			// If the file has no duration, parseInt throws. The finally block still releases the
			// retriever, and the exception leaves onCreate.
			int audioDuring = Integer.parseInt(audioDuringStr);
			String audioArtistName = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
			String audioName = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
			AudioInfo audioInfo = new AudioInfo();
			audioInfo.setAudioDuring(audioDuring);
			audioInfo.setAudioArtistName(audioArtistName);
			audioInfo.setAudioName(audioName);
			return audioInfo;
		} finally {
			try {
				// Release failures are printed and neither replace the returned result nor hide a
				// thrown exception.
				mediaMetadataRetriever.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_video_audio, null);
		audioCutView = (AudioCutView) contentView.findViewById(R.id.audioCutView);
		audioCutView.setAudioDuring(audioInfo.getAudioDuring());
		// audio_start_time is only read while the view is built, so setAudioStartTime must be
		// called before then to show a preset start.
		audioCutView.setAudioStartTime(audio_start_time);
		audioCutView.setOnTimelineChangeListener(this);
		tv_time_ratio = (TextView) contentView.findViewById(R.id.tv_time_ratio);
		// Uses integer millisecond division; for example, a start of 12500 and a duration of
		// 185000 give "12s/185s" after the start_time text.
		ratioTime = new StringBuilder().append(getResources().getString(R.string.start_time)).append(audio_start_time / 1000).append("s/")
				.append(audioInfo.getAudioDuring()/1000).append("s").toString();
		tv_time_ratio.setText(ratioTime);
		initView(contentView);
		
		
		return contentView;
	}

	private void initView(View contentView) {
		 contentView.findViewById(R.id.bt_confirm).setOnClickListener(this);
		 tv_audio_info = (TextView) contentView.findViewById(R.id.tv_audio_info);
		 String audioName =  audioInfo.getAudioName();
		 // Empty strings are treated like missing ones, so they add no separator.
		 if (TextUtils.isEmpty(audioName)) {
			audioName =null;
		}
		 String audioArtistName = audioInfo.getAudioArtistName();
		 if (TextUtils.isEmpty(audioArtistName)) {
			 audioArtistName = null;
		}
		 // The result is "title - artist", either part alone, or empty when both are missing.
		 StringBuilder info = new StringBuilder();
		 if (audioName!=null) {
			info.append(audioName); 
		}
		 if (audioArtistName!=null) {
			 if (audioName!=null) {
				 info.append(" - "); 
			     }
			 info.append(audioArtistName);                             
		 }
		tv_audio_info.setText(info);	
		contentView.findViewById(R.id.audio_delete).setOnClickListener(this);
		// Both containers consume touches through onTouch, so the touches do not pass through to
		// views behind them.
		contentView.findViewById(R.id.ll_adjust).setOnTouchListener(this);
		contentView.findViewById(R.id.ll_audio_info).setOnTouchListener(this);
	}

	@Override
	public void timelineChange(float timelineProgress) {
		// This is kept as the start time that confirm saves. The label truncates to whole seconds;
		// for example, 4999.7 shows 4s.
		currentAudioTime = timelineProgress;
		ratioTime = new StringBuilder().append(getResources().getString(R.string.start_time)).append((int)(currentAudioTime ) / 1000).append("s/")
				.append(audioInfo.getAudioDuring() / 1000).append("s").toString();
		tv_time_ratio.setText(ratioTime);
		Log.i(TAG, new StringBuilder().append(timelineProgress).toString());
		// The listener is called directly here, so it must be set before the timeline can be
		// dragged.
		onMusicEditListener.musicSeekTo((int) timelineProgress);
	}
	
	@Override
	public void onDragTimeline() {
		onMusicEditListener.musicPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_confirm:
			audioCutView.setVisibility(View.GONE);
			// If the timeline was never dragged, this saves the value from setAudioStartTime, or
			// 0.
			onMusicEditListener.musicSave(mAudioPath, (int)currentAudioTime , audioInfo);
			break;
		
		case R.id.audio_delete:
			audioCutView.setVisibility(View.GONE);
			onMusicEditListener.musicDelete();
			break;	
		}
	}
	
	@Override
	public void onDestroy() {
		Log.i(TAG, "MusicFragmentonDestroy");
		super.onDestroy();
	}

	public void musicPlayPause() {
	}
	
	public void setOnMusicEditListener(OnMusicEditListener onMusicEditListener) {
		this.onMusicEditListener = onMusicEditListener;
	}
	
	public void setAudioStartTime(int audio_start_time) {
		this.audio_start_time = audio_start_time;
		// This also seeds currentAudioTime, so confirming without dragging keeps this start time.
		currentAudioTime = audio_start_time;
	}
	
	public interface OnMusicEditListener {
		public void musicSeekTo(int time);
		public void musicPause();
		public void musicStartPlay();
		public void musicSave(String audioPath, int audioTime, AudioInfo audioInfo);
		public void musicDelete();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true consumes every touch on the registered containers.
		return true;
	}
	
}
