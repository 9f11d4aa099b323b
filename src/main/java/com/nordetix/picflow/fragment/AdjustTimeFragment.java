/*
 * Lets the user pick the total video length with a slider and shows it next to the share each
 * photo gets. The photo count and starting length come from the fragment arguments in onCreate.
 * initView maps the length onto the slider, and every slider move recomputes the label and reports
 * the new length through OnAdjustTimeListener. Slider progress p always stands for 15000 - p
 * milliseconds, so the confirm button and the label use the same conversion. The root view
 * swallows all touches so taps do not reach what lies beneath it.
 */
package com.nordetix.picflow.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nordetix.picflow.R;
import com.nordetix.picflow.util.VideoParams;

import java.text.DecimalFormat;

public class AdjustTimeFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	private int photoCount;
	private float videoLength;
	private TextView tv_time;
	private SeekBar sb_time;
	private DecimalFormat decimalFormat;
	private OnAdjustTimeListener onAdjustTimeListener;

	public static Fragment getInstance(Bundle arguments) {
		AdjustTimeFragment adjustTimeFragment = new AdjustTimeFragment();
		adjustTimeFragment.setArguments(arguments);
		return adjustTimeFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// photo_count defaults to 5 and is later used as the divisor for the per-photo time.
		photoCount = getArguments().getInt("photo_count",5);
		// The length is stored in milliseconds as an int and widened to float, so the later /1000
		// keeps fractional seconds; an absent key reads as 0.
		videoLength = getArguments().getInt(VideoParams.PARAM_KEY_VIDEO_LENGTH);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_adjust_time, container, false);
		// Returning true consumes every touch on the fragment's root, so views behind it receive
		// none.
		contentView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return true;
			}
		});
		initView(contentView);
		return contentView;
	}

	private void initView(View contentView) {
		contentView.findViewById(R.id.iv_confirm).setOnClickListener(this);
		tv_time = (TextView) contentView.findViewById(R.id.tv_time);
		decimalFormat = new DecimalFormat("00.00");
		// Example: videoLength 9000 and photoCount 5 give a total of "09.00" and "01.80" per
		// photo; the 00.00 pattern pads to two integer digits.
		String time = setTime(decimalFormat.format(videoLength / 1000),decimalFormat.format(((videoLength) / 1000) / photoCount));
		tv_time.setText(time);
		sb_time = (SeekBar) contentView.findViewById(R.id.sb_time);
		sb_time.setMax(12000);
		// The listener is attached before the initial progress is set, so a changed value runs
		// onProgressChanged and calls onAdjustTimeListener.onTimeChanged; the listener therefore
		// has to be set before the view is created.
		sb_time.setOnSeekBarChangeListener(this);
		// progress runs opposite to video length: 0 -> 15000 ms, max -> 3000 ms
		sb_time.setProgress(12000 - (int) videoLength + 3000);
		contentView.findViewById(R.id.iv_instagram).setOnClickListener(this);
	}

	public void setOnAdjustTimeListener(
			OnAdjustTimeListener onAdjustTimeListener) {
		this.onAdjustTimeListener = onAdjustTimeListener;
	}

	public interface OnAdjustTimeListener {

		public void onConfirm(int videoTime);

		public void onTimeDown();

		public void onTimeChanged(int videoTime);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_confirm:
			// This is the inverse of the slider mapping: progress 6000 gives 9000 ms, and progress
			// 0 gives the 15000 ms maximum.
			int videoTime = 12000 - sb_time.getProgress() + 3000;
			onAdjustTimeListener.onConfirm(videoTime);
			break;
		case R.id.iv_instagram:
			// This jumps to progress 0, the longest length of 15000 ms. When the value changes,
			// setProgress runs onProgressChanged, which updates the label and notifies the
			// listener.
			sb_time.setProgress(0);
			break;
		}

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// 1000.0F forces float division. For example, progress 12000 gives 3000 ms, shown as a
		// total of "03.00".
		String time = setTime(
				decimalFormat.format((12000 - progress + 3000) / 1000.0F),
				decimalFormat.format((((12000 - progress + 3000) / 1000.0F)) / photoCount));
		tv_time.setText(time);
		onAdjustTimeListener.onTimeChanged(12000 - progress + 3000);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// This fires when the user starts dragging, so the host can react before the length
		// updates from that drag arrive.
		onAdjustTimeListener.onTimeDown();
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}
	
	/**
	 * Builds the label from the total_time text, the total seconds and "s/", followed by the
	 * per_photo string with the per-photo value passed as its format argument.
	 */
	private String setTime(String total, String per) {
		StringBuilder sb = new StringBuilder();
		sb.append(getResources().getString(R.string.total_time)).append(total)
				.append("s/").append(getResources().getString(R.string.per_photo, per));
		return sb.toString();
	}
}
