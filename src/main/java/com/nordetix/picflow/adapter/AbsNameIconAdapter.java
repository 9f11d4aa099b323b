/*
 * Base list adapter that renders each item as an icon and a name label from one inflated layout;
 * subclasses supply the content for each position. getView reuses rows and shows the label only on
 * the row at currentPosition. It then lets onViewRefresh draw the row, or falls back to the first
 * icon source present: bitmap, then drawable, then resource id. Subclasses must implement
 * getIconResId and BaseAdapter's count and item methods; the other hooks default to null or false.
 */
package com.nordetix.picflow.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordetix.picflow.R;

public abstract class AbsNameIconAdapter extends BaseAdapter
{
    private LayoutInflater mInflater;
    private ImageView.ScaleType mScaleType = ImageView.ScaleType.CENTER;
    private int backgroundResId;
    private int textVisibility = View.GONE;
    /**
     * A layout set through setViewContentLayout must still contain iv_icon and tv_name, because
     * getView looks both up and uses them without null checks.
     */
    private int layoutId = R.layout.listitem_name_icon;
    /**
     * Fallback size for the tiling check when the ImageView is not yet measured and reports 0.
     */
    private int mIconImageViewWidth = 210;
    private int mIconImageViewHeight = 280;
	/**
	 * Row whose name label is visible; every other row hides it. setCurrentPosition does not
	 * refresh the list, so a change shows only on the next getView.
	 */
	private int currentPosition = 0;
    public int getBackgroundResId() {
		return backgroundResId;
	}

	public void setBackgroundResId(int backgroundResId) {
		this.backgroundResId = backgroundResId;
	}

	public AbsNameIconAdapter(Context context,int currentFilterPosition)
    {
        mInflater = LayoutInflater.from(context);
        this.currentPosition = currentFilterPosition;
    }
    
    public void setViewContentLayout(int layoutId) {
		this.layoutId = layoutId;
	}
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
    	if(convertView == null){
    		convertView = mInflater.inflate(layoutId, parent, false);
    		// The background is applied only when a row is first inflated. Reused rows keep the
    		// one set then, so changing backgroundResId later affects new rows only.
    		if(backgroundResId != 0){
    			convertView.setBackgroundResource(backgroundResId);
    		}
    	}
        ImageView iv = (ImageView) convertView.findViewById(R.id.iv_icon);
        iv.setScaleType(mScaleType);
        TextView tv = (TextView) convertView.findViewById(R.id.tv_name);
		if(position==currentPosition){
			tv.setVisibility(View.VISIBLE);
		}else{
			tv.setVisibility(View.GONE);
		}
        // If onViewRefresh returns true, the subclass has filled the row itself and none of the
        // icon fallbacks or setText run. The label visibility set above still applies.
        if(!onViewRefresh(position, convertView, iv, tv)){
        	Bitmap bitmap = getIconBitmap(position);
        	Drawable drawable = getIconDrawable(position);
        	if(bitmap != null){
        		iv.setImageBitmap(bitmap);
        	}
        	else if(drawable != null){
                if (drawable instanceof BitmapDrawable)
                {
                    BitmapDrawable bd = (BitmapDrawable) drawable;
                    // Tiling is cleared only when the bitmap is larger than the view in both
                    // dimensions. Example: against the 210x280 fallback, a 300x400 bitmap
                    // qualifies but 300x200 does not.
                    if(bd.getBitmap().getWidth() > getIconImageViewWidth(iv) && bd.getBitmap().getHeight() > getIconImageViewHeight(iv)){
                    	bd.setTileModeXY(null,null);
                    }
                }
                 iv.setImageDrawable(drawable);
        	}
        	else{
        		// With no bitmap and no drawable, the abstract getIconResId is the last resort.
        		iv.setImageResource(getIconResId(position));
            }
            // getName defaults to null, which leaves the label empty.
            tv.setText(getName(position));
        }
        return convertView;
    }
    
    private int getIconImageViewWidth(ImageView iconImageView){
    	int width = iconImageView.getMeasuredWidth();
    	if(width == 0){
    		width = mIconImageViewWidth;
    	}
    	return width;
    }
    
    private int getIconImageViewHeight(ImageView iconImageView){
    	int height = iconImageView.getMeasuredHeight();
    	if(height == 0){
    		height = mIconImageViewHeight;
    	}
    	return height;
    }
    
    public void setIconScaleType(ImageView.ScaleType scaleType)
    {
        mScaleType = scaleType;
    }
    
    public abstract int getIconResId(int position);
    
    public String getName(int position)
    {
        return null;
    }
    
    public Bitmap getIconBitmap(int position)
    {
        return null;
    }
    
    public Drawable getIconDrawable(int position)
    {
        return null;
    }
    
    public boolean onViewRefresh(int position, View convertView, ImageView iconView, TextView nameView){
    	return false;
    }
    
    public void setTextVisibility(int visibility){
    	this.textVisibility = visibility;
    }

	public int getCurrentPosition() {
		return currentPosition;
	}

	public void setCurrentPosition(int currentPosition) {
		this.currentPosition = currentPosition;
	}
}
