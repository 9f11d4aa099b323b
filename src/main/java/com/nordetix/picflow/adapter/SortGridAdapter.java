/*
 * Grid adapter over a list of ImageEditBeans, each cell showing the bean's stored thumbnail with a
 * delete button. getView only displays what each bean already holds. Even fit values use
 * CENTER_INSIDE and odd ones CENTER_CROP. The delete button shows the dialog
 * DialogUtil.deleteDialog builds for that bean. setList and setFillStyle change state and refresh
 * the grid. The class also has helpers to scale a bitmap into a thumbnail, read an image's EXIF
 * rotation and render thumbnails in the background.
 */
package com.nordetix.picflow.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nordetix.picflow.MyApplication;
import com.nordetix.picflow.R;
import com.nordetix.picflow.bean.ImageEditBean;
import com.nordetix.picflow.util.DialogUtil;
import com.nordetix.picflow.util.ImageManager2;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

public class SortGridAdapter extends BaseAdapter {

	private final String TAG = "SortGridAdapter";
	private Context context;
	/**
	 * Null until setList is called; getCount treats null as an empty grid.
	 */
	private List<ImageEditBean> imagePath;
	private LayoutInflater mInflater;

	private boolean isFill = false;
	private DisplayImageOptions options;
	/**
	 * Any message sent to this handler refreshes the grid on the thread that created the adapter.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			notifyDataSetChanged();
			super.handleMessage(msg);
		}
	};

	public SortGridAdapter(Context context) {

		this.context = context;
		mInflater = LayoutInflater.from(context);
		// The stub, empty-URI and failure images are all the launcher icon. Loaded images are
		// cached in memory and on disc and drawn with 30-pixel rounded corners.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher).showImageOnFail(R.drawable.ic_launcher)
				.cacheInMemory(true).cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(30)).build();

	};

	/**
	 * Keeps the caller's list itself, so later changes to it show only after another
	 * notifyDataSetChanged.
	 */
	public void setList(List<ImageEditBean> imagePath) {
		this.imagePath = imagePath;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return imagePath == null ? 0 : imagePath.size();
	}

	@Override
	public ImageEditBean getItem(int position) {
		return imagePath.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	/**
	 * 设置图片填充样式（是否留白）
	 * 
	 * @param isFill
	 */
	public void setFillStyle(boolean isFill) {
		this.isFill = isFill;
		Log.e(TAG, ".....isFill=" + isFill);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.sortgriditem, parent, false);
		}
		final ImageEditBean bean = imagePath.get(position);
		ImageView thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
		ViewTreeObserver vto = thumbnail.getViewTreeObserver();

		ImageView delete = (ImageView) convertView.findViewById(R.id.delete);

		// A fresh listener on each bind captures the current bean, so a reused cell deletes the
		// bean it now shows, not the one it showed before.
		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogUtil.deleteDialog(context, bean).show();
			}
		});
		System.out.println("benafff:" + bean.getFit());
		if (bean.getFit() % 2 == 0) {
			thumbnail.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		} else {
			thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}

        // Shows whatever thumbnail the bean holds. A null thumbnail clears the cell's image, since
        // nothing here starts a load.
        thumbnail.setImageBitmap(bean.getThumbnail());
		return convertView;

	}

	private String loadImage(ImageView imageView, String path) {
		// Paths containing "default" get the placeholder. Any other path is drawn by ImageManager2
		// at the view's current size, rotated by the EXIF angle. The path is returned unchanged.
		if (path.contains("default")) {
			imageView.setImageResource(R.drawable.camera_default);
		} else {
			ImageManager2.from(MyApplication.getInstance()).displayImage(
					imageView,
					path,
					-1,
					imageView.getWidth(),
					imageView.getHeight(),
					getImageDigree(path));
		}
		return path;
	}

	/**
	 * draw a thumbnail of the given bitmap
	 * 
	 * @param src
	 *            the source bitmap
	 * @param width
	 *            dest thumbnail width
	 * @param height
	 *            dest thumbnail height
	 * @return
	 */
	public Bitmap drawThumbnail_old(Bitmap src, int type, int width, int height) {
		WeakReference<Bitmap> weakref = new WeakReference<Bitmap>(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
		Bitmap dest = weakref.get();
		Canvas canvas = new Canvas(dest);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		float factor_x = 1, factor_y = 1;
		Matrix m = new Matrix();

		// Type 0 scales to fit using the smaller ratio, type 1 to fill using the larger; other
		// types keep scale 1. Example: a 400x200 source into 100x100 gives xScale 0.25 and yScale
		// 0.5. Type 0 draws it at 100x50; type 1 draws it at 200x100.
		float xScale = (float) width / (float) src.getWidth();
		float yScale = (float) height / (float) src.getHeight();

		switch (type) {
		case 0:
			factor_x = factor_y = Math.min(yScale, xScale);
			break;
		case 1:
			factor_x = factor_y = Math.max(yScale, xScale);
			break;
		}

		m.postScale(factor_x, factor_y, 0, 0);
		// Translating by half the leftover span centres the image. In the 400x200 example, type 0
		// leaves a 25px band above and below. Type 1 has a span of -100, so 50px are cut off each
		// side.
		float xSpan = width - (factor_x * src.getWidth());
		float ySpan = height - (factor_y * src.getHeight());
		m.postTranslate(xSpan / 2, ySpan / 2);

		// Clearing to transparent keeps the bands the scaled image does not cover transparent.
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		canvas.drawBitmap(src, m, paint);
		return dest;
	}

	/**
	 * 获取图片方向
	 * 
	 * @param path
	 * @return
	 */
	private int getImageDigree(String path) {
		if (path.startsWith("file:///")) {
			path = path.substring("file:///".length());
		} else if (path.startsWith("asset:///")) {
			path = path.substring("asset:///".length());
		}
		ExifInterface exif = null;
		try {
			exif = new ExifInterface(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
		int digree = 0;
		if (exif != null) {
			int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
			switch (ori) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				digree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				digree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				digree = 270;
				break;
			default:
				digree = 0;
				break;
			}
		}
		return digree;
	}

	class Holder {
		ImageView thumbnail;
	}

	class ImageLoadTask extends AsyncTask<ImageEditBean, Void, Void> {

		private int width;
		private int height;

		public ImageLoadTask(int width, int heigth) {
			this.width = width;
			this.height = heigth;
			Log.e(".....width=" + width, ".....height=" + heigth);
		}

		@Override
		protected Void doInBackground(ImageEditBean... params) {
			ImageEditBean bean = params[0];
				// Only even fit values get a new thumbnail here; odd ones keep the bean's current
				// thumbnail. The flag is reset and the grid refreshed either way.
				if (bean.getFit() % 2 == 0) {
					Bitmap thumbnail = ImageManager2.drawThumbnail(bean.getImagePath(), 0, width, height);
					bean.setThumbnail(thumbnail);
				}

			bean.setInitBitmap(false);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// A full refresh rebinds the cells so they pick up the thumbnail just stored in the
			// bean.
			SortGridAdapter.this.notifyDataSetChanged();
			cancel(true);
		}
	}
}
