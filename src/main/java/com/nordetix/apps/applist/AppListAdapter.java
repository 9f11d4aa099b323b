/*
 * List adapter for app entries that takes its image loader and display options from the caller.
 * Each row shows the icon, the name, a rating and a label chosen by whether the app's package is
 * installed on the device.
 */
package com.nordetix.apps.applist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nordetix.apps.R;
import com.nordetix.apps.bean.AndroidApp;
import com.nordetix.picflow.sticker.text.SystemUtil;

import java.util.List;

public class AppListAdapter extends BaseAdapter {
	private final ImageLoader mImageLoader;
	private final List<AndroidApp> mApps;
	private final Context mContext;
	private final DisplayImageOptions mOptions;

	public AppListAdapter(ImageLoader imageLoader, List<AndroidApp> apps, Context context,
			DisplayImageOptions options) {
		this.mImageLoader = imageLoader;
		this.mApps = apps;
		this.mContext = context;
		this.mOptions = options;
	}

	@Override
	public int getCount() {
		return mApps.size();
	}

	@Override
	public AndroidApp getItem(int position) {
		return mApps.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The app id doubles as the row id.
		return getItem(position).getAppId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is, and every field below is set again on each bind.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.com_nordetix_sdk_adapter_applist, parent,
					false);
		}
		AndroidApp app = getItem(position);
		// Each bind reloads the icon with the given options and sets the rating bar from the app's
		// level. The label uses the open string when the package is installed, else the free
		// string, and this check runs again on every bind, so it follows installs made while the
		// list is shown.
		mImageLoader.displayImage(app.getIconUrl(), (ImageView) convertView.findViewById(R.id.adapter_iv_icon),
				mOptions);
		((TextView) convertView.findViewById(R.id.adapter_tv_name)).setText(app.getAppName());
		((RatingBar) convertView.findViewById(R.id.adapter_rt)).setRating(app.getLevel());
		((TextView) convertView.findViewById(R.id.adapter_tv_free)).setText(
				SystemUtil.isPackageInstalled(mContext, app.getPackageName())
						? R.string.com_nordetix_moreapp_app_item_open : R.string.com_nordetix_moreapp_app_item_free);
		return convertView;
	}
}
