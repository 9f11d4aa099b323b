package com.nordetix.picflow.sticker.text;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.nordetix.picflow.R;
import com.nordetix.picflow.util.Utils;

/**
 * A store page: it keeps its activity and shows a retry view when loading failed and a view when
 * there is nothing new.
 */
public abstract class WatermarkGalleryFragment extends Fragment {
	protected Activity mActivity;
	protected View loadFailLayout;
	protected View loadNoNewLayout;

	@Override
	public void onAttach(Activity activity) {
		// Kept for toasts and network checks.
		mActivity = activity;
		super.onAttach(activity);
	}

	/**
	 * The fragment's layout must contain both the fail layout and the retry button ids; retry
	 * calls reLoad.
	 */
	protected void initLoadFailView(View fragView) {
		loadFailLayout = fragView.findViewById(R.id.load_fail_layout);
		fragView.findViewById(R.id.load_fail_retry).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reLoad();
			}
		});
	}

	protected void initLoadNoNewView(View fragView) {
		loadNoNewLayout = fragView.findViewById(R.id.load_no_new_layout);
	}

	/** Whether the device is online; when not, says so. */
	protected boolean checkNet() {
		// Each offline check shows the toast again.
		boolean online = Utils.isNetWorkAvailable(mActivity);
		if (!online) {
			Toast.makeText(mActivity, R.string.no_network, Toast.LENGTH_SHORT).show();
		}
		return online;
	}

	protected abstract void reLoad();
}
