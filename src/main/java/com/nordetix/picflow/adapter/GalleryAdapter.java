/*
 * RecyclerView adapter showing one thumbnail per ImageEditBean, with an indicator bar colored to
 * mark the selected position. Thumbnails are made lazily. A bean without one shows a placeholder
 * until its ImageView has been laid out and its size is known. An ImageLoadTask then renders the
 * thumbnail on the thread pool, stores it in the bean and refreshes the whole list, so the next
 * bind shows it. The list is kept by reference, so callers must notify the adapter after changing
 * it.
 */
package com.nordetix.picflow.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.nordetix.picflow.R;
import com.nordetix.picflow.bean.ImageEditBean;
import com.nordetix.picflow.util.ImageManager2;

import java.util.List;

public class GalleryAdapter
		extends RecyclerView.Adapter<GalleryAdapter.ViewHolder>
{
    private List<ImageEditBean> beanList;
    private int currentPosition = 0;
    private LayoutInflater mInflater;
    public static class ViewHolder extends RecyclerView.ViewHolder
    {

        ImageView mImg;
        View indicator;
        public ViewHolder(View itemView)
        {
            super(itemView);
        }
    }

    public interface OnItemClickListener
    {
        void onItemClick(View view, int position);
    }

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener)
    {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public GalleryAdapter(Context context, List<ImageEditBean> beanList)
    {
        mInflater = LayoutInflater.from(context);
        this.beanList = beanList;

    }

    @Override
    public int getItemCount()
    {
        return beanList == null ? 0 : beanList.size();
    }

    /**
     * Only stores the selection; the caller must notify the adapter for the indicators to repaint.
     */
    public void setPosition(int currentPosition)
    {
        this.currentPosition = currentPosition;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position)
    {
        View view = mInflater.inflate(R.layout.gallery_item, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.mImg = (ImageView) view.findViewById(R.id.id_index_gallery_item_image);
        viewHolder.indicator = view.findViewById(R.id.indicator);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position)
    {
    	final ImageEditBean bean = beanList.get(position);
    	Log.e("....."+position,"....."+currentPosition);
        if (currentPosition == position)
            viewHolder.indicator.setBackgroundResource(R.color.title_color);
        else
            viewHolder.indicator.setBackgroundResource(R.color.bg_color);
        final ViewTreeObserver vto = viewHolder.mImg.getViewTreeObserver();
        // Even fit values fit the whole image inside the view and odd ones crop to fill it: fit 2
        // gives CENTER_INSIDE, fit 3 gives CENTER_CROP.
        if( bean.getFit()%2==0){
            viewHolder.mImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }else{
            viewHolder.mImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        if(bean.getThumbnail() == null){
        	viewHolder.mImg.setImageResource(R.drawable.camera_default);
        	// The view's size is unknown until layout, so loading waits for the first global
        	// layout. The listener removes itself, so it fires only once per bind.
        	vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
    			
    			@Override
    			public void onGlobalLayout() {
    				viewHolder.mImg.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    				// Skips the load if the bean has gained a thumbnail since binding or its
    				// isInitBitmap flag is set.
    				if(!bean.isInitBitmap()
    						&&bean.getThumbnail() == null)
    				new ImageLoadTask(viewHolder.mImg.getWidth(), viewHolder.mImg.getHeight()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,bean);
    				
    			}
    		} );
        }
        else{
        	viewHolder.mImg.setImageBitmap(bean.getThumbnail());
        }
		// 如果设置了回调，则设置点击事件
		if (mOnItemClickListener != null)
		{
			viewHolder.itemView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// position is captured at bind time and the listener is replaced on each
					// rebind. A row bound before setOnItemClickListener was called has no click
					// handler until it is bound again.
					mOnItemClickListener.onItemClick(viewHolder.itemView, position);
				}
			});
		}
    }

    class ImageLoadTask extends AsyncTask<ImageEditBean, Void, Void> {
		
		private int width;
    	private int height;
	public ImageLoadTask(int width,int heigth) {
			this.width = width;
			this.height = heigth;
			Log.e(".....width="+width, ".....height="+heigth);
		}
	@Override
	protected Void doInBackground(ImageEditBean... params) {
    		ImageEditBean bean = params[0];
            // Runs off the main thread with the view's laid-out size. The result is written into
            // the shared bean, which the main thread reads on the next bind.
            Bitmap thumbnail = ImageManager2.drawThumbnail(bean.getImagePath(), 0, width, height);
            bean.setThumbnail(thumbnail);
            bean.setInitBitmap(false);
    		return null;
    	}
    	
    	@Override
    	protected void onPostExecute(Void result) {
    		// A full refresh rebinds every visible row, which is how the new thumbnail reaches its
    		// ImageView; the task holds no reference to the view.
    		GalleryAdapter.this.notifyDataSetChanged();
    		cancel(true);
    	}
    }
}
