/*
 * List adapter that shows each AndroidApp as a row with its name, description and icon, with the
 * icon loaded through the shared ImageLoader instance. The caller sets the styles, a row
 * background and a cycle of name colours, and these are read each time a row is bound. A zero
 * resource id, a null colour array or an empty colour array leaves the layout's own look in place.
 */
package com.nordetix.apps.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nordetix.apps.R;
import com.nordetix.apps.bean.AndroidApp;

import java.util.List;

public class AndroidAppsAdapter extends BaseAdapter {
	private final Context mContext;
	private final List<AndroidApp> mApps;
	private int mAppNameStyle;
	private int mAppDescStyle;
	private int mItemBg;
	private int[] mAppNameColors;

	public AndroidAppsAdapter(Context context, List<AndroidApp> apps) {
		this.mContext = context;
		this.mApps = apps;
	}

	public void setStyles(int appNameStyle, int appDescStyle, int itemBg) {
		this.mAppNameStyle = appNameStyle;
		this.mAppDescStyle = appDescStyle;
		this.mItemBg = itemBg;
	}

	/** Name colours used in turn by position; null keeps the style's colour. */
	public void setAppNameColors(int[] colors) {
		this.mAppNameColors = colors;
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
		// The row id is the app id, so two entries with the same app id report the same id.
		return getItem(position).getAppId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are inflated only when the list has no view to recycle, so anything set inside this
		// block stays with the row for its whole life.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.com_nordetix_sdk_listitem_android_app,
					parent, false);
			// The background is set only on inflation, so calling setStyles after rows exist
			// changes the background of new rows only, while name and description styles reach
			// recycled rows too.
			if (mItemBg != 0) {
				convertView.setBackgroundResource(mItemBg);
			}
		}
		AndroidApp app = getItem(position);
		TextView name = (TextView) convertView.findViewById(R.id.tv_app_name);
		TextView desc = (TextView) convertView.findViewById(R.id.tv_app_desc);
		// Zero means no style was set; the text appearance is applied on every bind, so a recycled
		// row takes the current style.
		if (mAppNameStyle != 0) {
			name.setTextAppearance(mContext, mAppNameStyle);
		}
		if (mAppDescStyle != 0) {
			desc.setTextAppearance(mContext, mAppDescStyle);
		}
		if (mAppNameColors != null && mAppNameColors.length > 0) {
			// Colours repeat by position: with three colours, position 4 gets index 4 % 3 = 1 and
			// position 6 gets index 0.
			name.setTextColor(mAppNameColors[position % mAppNameColors.length]);
		}
		name.setText(app.getAppName());
		desc.setText(app.getDesc());
		ImageLoader.getInstance().displayImage(app.getIconUrl(),
				(ImageView) convertView.findViewById(R.id.iv_app_icon));
		return convertView;
	}
}
