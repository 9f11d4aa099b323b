/*
 * Draws a strip of picture thumbnails with a vertical progress line over it, used to play a
 * picture sequence against a set duration. While playing, each onDraw advances the line by the
 * time elapsed since the previous frame, scrolls the strip if it is wider than the screen, reports
 * each picture entered through OnPicPlayListener, and then invalidates to draw the next frame.
 * While idle, touch drags move the line, the strip or both in proportion and report the position
 * through OnPicPlayProgressChangeListener. setBitmapList and onSizeChanged both call initParams,
 * and lineStartX, thumbStart, preProgress, preLength and picIndex are the state shared by drawing,
 * touch and the reset methods.
 */
package com.nordetix.picflow.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.nordetix.picflow.bean.ImageEditBean;
import com.nordetix.picflow.util.ImageDstUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放图片进度View
 */
public class PicPlayProgressView extends View {
	private static final String TAG = "PicPlayProgressView";
	private OnPicPlayListener onPicPlayListener;
	private int screenWidth;
	/**
	 * X of the first thumbnail cell; zero or negative once the strip scrolls left.
	 */
	private float thumbStart;
	private float thumbEnd = 0;
	private int thumbWidth;
	private Paint linePaint;
	private Paint rectPaint;
	private float lineStartX = 0; // 线的x坐标
	private long delayMillis;
	private float startX;
	private float startY;
	private RectF thumbRectF;
	private int videoLength = 15000; // 毫秒，视频总时长
	private float preProgress = 0; // 以前的进度
	private float perPixel = 0;// 每毫秒进多少像素
	private float preLength = 0;// 以前滚动的长度
	private float extLength = 0;// 需要滚动的长度
	private Matrix scratchMatrix = new Matrix();
	private boolean isPlaying = false;
	private boolean isPause = false;
	private float perPicTime;
	private long totalexcTime;

	private Matrix matrix;
	private Canvas bitmapCanvas;
	private long endTimeMill; // 上一帧结束的时间
	private boolean isPlayOver = false;
	/**
	 * One-based count of pictures entered so far; the next boundary to cross is at switchPoint *
	 * picIndex.
	 */
	private int picIndex = 1;
	/**
	 * Line x of each picture boundary, e.g. 1080 / 4 pictures = 270.
	 */
	private float switchPoint; // 换图的标志点
	/**
	 * Pixels per millisecond, e.g. a 1080 px screen over 15000 ms gives 0.072.
	 */
	private float perSecProgress; // 每毫秒对应多少像素
	private float left;
	private List<ImageEditBean> bitmapList = new ArrayList<ImageEditBean>();
	private boolean isInThumbRect = false;
	private boolean isInProgressLine = false;
	private boolean isShown = true;

	public PicPlayProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public PicPlayProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PicPlayProgressView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		// The context must be an Activity; the display width is the full track that the line
		// travels.
		this.screenWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		linePaint.setColor(Color.parseColor("#18ffff"));
		linePaint.setStrokeWidth(8);
		perPixel = (float) screenWidth / (float) videoLength;
		perSecProgress = perPixel;

		rectPaint = new Paint();
		rectPaint.setColor(Color.WHITE);
		rectPaint.setStyle(Paint.Style.FILL);

	}

	/**
	 * 设置视频总时长（毫秒）
	 */
	public void setVideoLength(int mills) {
		this.videoLength = mills;
		// Mills of zero makes the float division give an infinite rate; progress already made is
		// left as is.
		perPixel = (float) screenWidth / (float) videoLength;
		perSecProgress = perPixel;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Hidden also halts playback, since the next frame is only requested from the playing
		// branch below.
		if (!isShown) {
			return;
		}
		long curTime = System.currentTimeMillis();

		left = thumbStart;
		for (ImageEditBean bean : bitmapList) {
			float start = left;
			float end = left + thumbWidth;
			float bottom = getMeasuredHeight();
			int oriBitmapWidth = bean.getThumbnail().getWidth();
			int oriBitmapHeight = bean.getThumbnail().getHeight();
			Bitmap drawBitmap = bean.getThumbnail();
			// Even fit values letterbox the whole picture on a white cell; odd values draw it
			// through the ImageDstUtils matrix into an offscreen bitmap the size of the cell.
			if (bean.getFit() % 2 == 0) {

				float rectleft = 0;
				float recttop = 0;
				float rectright = 0;
				float rectbottom = 0;
				// A wide picture scales to the cell width and is centred vertically, e.g. 400x200
				// in a 100x100 cell: factor 4, height 50, top 25.
				if (oriBitmapWidth > oriBitmapHeight) {
					float scaleFactor = (oriBitmapWidth * 1.0f / thumbWidth);
					rectleft = left;
					recttop = (getMeasuredHeight() - oriBitmapHeight / scaleFactor) / 2.0f;
					rectright = left + thumbWidth;
					rectbottom = recttop + oriBitmapHeight / scaleFactor;
				} else if (oriBitmapHeight > oriBitmapWidth) {
					float scaleFactor = (oriBitmapHeight * 1.0f / getMeasuredHeight());
					rectleft = left + (thumbWidth - oriBitmapWidth / scaleFactor) / 2.0f;
					recttop = 0;
					rectright = rectleft + oriBitmapWidth / scaleFactor;
					rectbottom = getMeasuredHeight();
				} else {
					rectleft = left;
					recttop = 0;
					rectright = left + thumbWidth;
					rectbottom = getMeasuredHeight();
					try {
						if (thumbWidth > getMeasuredHeight()) {
							float scaleFactor = (oriBitmapWidth * 1.0f / thumbWidth);
							float myHeight = getMeasuredHeight() * scaleFactor;
							drawBitmap = Bitmap.createBitmap(bean.getThumbnail(), 0, 0, oriBitmapWidth, (int) (myHeight));
						} else {
							float scaleFactor = (oriBitmapHeight * 1.0f / getMeasuredHeight());
							float myWidth = thumbWidth * scaleFactor;
							drawBitmap = Bitmap.createBitmap(bean.getThumbnail(), 0, 0, (int) (myWidth), oriBitmapHeight);
						}
					} catch (Exception e) {
						e.printStackTrace();
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
				}
				canvas.drawRect(new RectF(left, 0, left + thumbWidth, getMeasuredHeight()), rectPaint);
				canvas.drawBitmap(drawBitmap, null, new RectF(rectleft, recttop, rectright, rectbottom), null);
			} else {
				// Bitmap.createBitmap rejects a zero height, which is the case before layout.
				if (getMeasuredHeight() > 0) {
					matrix = ImageDstUtils.getBitmapCenterFillMatrix(drawBitmap, new Rect(0, 0, thumbWidth, getMeasuredHeight()), 0);
					bitmapCanvas = new Canvas();
					Bitmap b = Bitmap.createBitmap(thumbWidth, getMeasuredHeight(), Bitmap.Config.ARGB_4444);
					bitmapCanvas.setBitmap(b);
					bitmapCanvas.drawBitmap(drawBitmap, matrix, null);
					canvas.drawBitmap(b, null, new RectF(left, 0, left + thumbWidth, getMeasuredHeight()), null);
				}
			}
			left += thumbWidth;
		}
		Log.i("for time", System.currentTimeMillis() - curTime + "");
		long nativeTime = System.currentTimeMillis() - curTime;

		if (isPlaying) {
			canvas.drawLine(lineStartX, 0, lineStartX, getMeasuredHeight(), linePaint);
			int thumbTotalWidth = bitmapList.size() * thumbWidth;
			// The gap since the last frame ended plus this frame's thumbnail drawing time.
			long excTime = curTime - endTimeMill + nativeTime;// 此次绘制的时间差
			if (thumbTotalWidth > screenWidth) { // 说明放不下，需要滚动
				// At this rate the strip reaches -extLength just as the line reaches the right
				// edge, e.g. 520 px over 15000 ms is about 0.035 px per ms.
				float perSecLength = extLength / (float) videoLength;// 每毫秒滚多少像素
				preLength += perSecLength * excTime;// 加上以前滚的长度
				thumbStart = 0 - preLength;
			}
			totalexcTime += excTime;
			preProgress += perSecProgress * excTime;
			lineStartX = preProgress;
			// Fires once per crossing of a picture boundary (multiples of switchPoint). The second
			// clause catches up if a frame skipped past a boundary. onPlay gets the 0-based index
			// of the picture now entered; the right edge, past the last picture, enters none.
			if (picIndex < bitmapList.size() && ((lineStartX <= switchPoint * picIndex) && (lineStartX + perSecProgress * excTime) >= switchPoint * picIndex
					|| (lineStartX >= switchPoint * picIndex))) {
				picIndex++;
				onPicPlayListener.onPlay(picIndex - 1);

			}

			// The line is clamped to exactly screenWidth, which lets playFromStart recognise the
			// finished state.
			if (lineStartX >= screenWidth) {
				isPlaying = false;
				isPlayOver = true;
				picIndex = 1;
				lineStartX = screenWidth;
				thumbStart = -extLength;
				onPicPlayListener.playOver();
				invalidate();
			}
			endTimeMill = System.currentTimeMillis();

			// Requesting the next frame here keeps the animation loop running while playing.
			invalidate();
		} else {
			canvas.drawLine(lineStartX, 0, lineStartX, getMeasuredHeight(), linePaint);
		}

	}

	/**
	 * Stamping endTimeMill makes the first frame's gap count only from now; the listener must be
	 * set before this is called.
	 */
	public void setIsPlaying(boolean isPlaying) {
		this.isPlaying = isPlaying;
		if (isPlaying) {
			endTimeMill = System.currentTimeMillis();
		}
		playFromStart();
		invalidate();
	}

	public void playFromStart() {
		// A reset happens only with the line at either end, so calling this after a pause resumes
		// from the current position.
		if (lineStartX == screenWidth || lineStartX == 0) {
			onPicPlayListener.onPlay(0);
			lineStartX = 0;
			thumbStart = 0;
			preProgress = 0; // 以前的进度
			preLength = 0;// 以前滚动的长度
			isPlayOver = false;
			picIndex = 1;
		}
	}

	/**
	 * Same reset as playFromStart, but unconditional and without notifying the listener.
	 */
	public void replay() {
		lineStartX = 0;
		thumbStart = 0;
		preProgress = 0; // 以前的进度
		preLength = 0;// 以前滚动的长度
		isPlayOver = false;
		picIndex = 1;
	}

	public boolean isPlaying() {
		return isPlaying;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		thumbRectF = new RectF(0, 0, w, h);
		initParams();
	}

	/**
	 * 设置图片集合
	 * 
	 * @param bitmapList
	 */
	public void setBitmapList(List<ImageEditBean> bitmapList) {
		this.bitmapList = bitmapList;
		initParams();
		// The touch area for the strip starts at x 0 and spans every cell.
		thumbRectF = new RectF(0, 0, thumbWidth * bitmapList.size(), getMeasuredHeight());
	}

	public void initParams() {
		Log.i("setBitmapList", "getMeasuredHeight()*bitmapList.size()" + getMeasuredHeight() * bitmapList.size());
		// If square cells as tall as the view overflow the screen, cells stay square and extLength
		// is the overflow to scroll; otherwise cells split the width evenly. An empty list, as
		// when the view is laid out before the pictures are set, leaves the parameters as they are.
		if (bitmapList.isEmpty()) {
			return;
		}
		// E.g. height 200, 8 pictures, 1080 screen: 1600 >= 1080, so cells are 200 wide and
		// extLength is 520; with 3 pictures cells are 360 wide.
		if (getMeasuredHeight() * bitmapList.size() >= screenWidth) { // 说明放不下
			thumbWidth = getMeasuredHeight();
			extLength = getMeasuredHeight() * bitmapList.size() - screenWidth;
		} else {
			thumbWidth = screenWidth / bitmapList.size();
			extLength = 0;
		}
		perPixel = (float) screenWidth / (float) videoLength;
		perSecProgress = perPixel;
		Log.i(TAG, "setBitmapList perSecProgress" + perSecProgress);
		// Boundaries are spaced across the screen width, not the cell width, so each picture gets
		// an equal share of the timeline.
		switchPoint = (float) screenWidth / (float) bitmapList.size();
		Log.e("PicTime", "switchPoint" + switchPoint + " perSecProgress" + perSecProgress);
	}

	private boolean isInThumbRect(float x, float y) {
		// With no overflow the strip cannot be dragged.
		if (extLength <= 0) {
			return false;
		} else {
			return thumbRectF.contains(x, y);
		}
	}

	private boolean isInProgressLine(float x, float y) {
		// Touches within 15 px of the line grab it.
		return x > lineStartX - 15 && x < lineStartX + 15;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false while playing also gives up the rest of the gesture.
		if (isPlaying) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startX = x;
			startY = y;
			isInThumbRect = isInThumbRect(x, y);
			isInProgressLine = isInProgressLine(x, y);
			Log.i("OnTonch", "isInProgressLine" + isInProgressLine);
			break;
		case MotionEvent.ACTION_UP:
			break;
		case MotionEvent.ACTION_MOVE:

			float deltaX = x - startX;
			// The strip moves opposite to the line, scaled by extLength / screenWidth, e.g. a 54
			// px drag with extLength 520 moves the strip by -26.
			if (isInThumbRect && isInProgressLine) { // 两个都在的情况就转一次
				moveProgressLine(deltaX);
				float picDeltaX = (extLength * deltaX / (float) screenWidth);
				Log.i("delta", "picDeltaX" + picDeltaX + " deltaX" + deltaX);
				moveThumb(-picDeltaX);
				// Syncing the accumulators lets playback continue from the dragged position;
				// picIndex becomes floor(x / switchPoint) + 1, e.g. 300 / 270 gives 2.
				preProgress = lineStartX;
				preLength = -thumbStart;
				picIndex = (int) (Math.floor(lineStartX / switchPoint) + 1);
			} else if (isInThumbRect) {
				moveThumb(deltaX);
				float lineDeltaX = (screenWidth * deltaX / extLength);
				Log.i("delta", "lineDeltaX" + lineDeltaX + " deltaX" + deltaX + " extLength" + extLength);
				moveProgressLine(-lineDeltaX);
				preProgress = lineStartX;
				preLength = -thumbStart;
				picIndex = (int) (Math.floor(lineStartX / switchPoint) + 1);
			} else if (isInProgressLine) {
				moveProgressLine(deltaX);
				float picDeltaX = (extLength * deltaX / (float) screenWidth);
				Log.i("delta", "picDeltaX" + picDeltaX + " deltaX" + deltaX);
				preProgress = lineStartX;
				preLength = -thumbStart;
				picIndex = (int) (Math.floor(lineStartX / switchPoint) + 1);
			}

			Log.i("delta", "lineStartX" + lineStartX + "preProgress" + preProgress + " picIndex" + picIndex);
			// Resetting the anchor each move makes every delta incremental.
			startX = x;
			startY = y;
			// The hit area follows the strip using the thumbEnd kept by moveThumb.
			thumbRectF = new RectF(thumbStart, 0, thumbEnd, getMeasuredHeight());
			// At the right edge floor(n) + 1 exceeds the count by one, e.g. 4 pictures give 5,
			// clamped back to 4.
			if (picIndex > bitmapList.size()) {
				picIndex = bitmapList.size();
			}
			// Reports the zero-based picture and the line position as a 0 to 1 ratio; the listener
			// must be set.
			onPicPlayProgressChangeListener.progressChange(picIndex - 1, lineStartX / (float) screenWidth);
			invalidate();
			break;
		}
		return true;
	}

	/**
	 * 移动进度线
	 */
	private void moveProgressLine(float deltaX) {
		lineStartX = lineStartX + deltaX;
		if (lineStartX < 0) {
			lineStartX = 0;
		}
		if (lineStartX > screenWidth) {
			lineStartX = screenWidth;
		}
	}

	/**
	 * 移动图片展示缩略图
	 */
	private void moveThumb(float deltaX) {
		// Keeps the strip within [screenWidth - total width, 0], e.g. [-520, 0] for 1600 px of
		// cells on a 1080 screen.
		thumbStart = thumbStart + deltaX;
		if (thumbStart > 0) {
			thumbStart = 0;
		}
		thumbEnd = thumbStart + thumbWidth * bitmapList.size();

		if (thumbEnd < screenWidth) {
			thumbEnd = screenWidth;
			thumbStart = thumbEnd - thumbWidth * bitmapList.size();
		}
	}

	public void setOnPicPlayListener(OnPicPlayListener onPicPlayListener) {
		this.onPicPlayListener = onPicPlayListener;
	}

	public static interface OnPicPlayListener {
		/**
		 * Position is zero-based; playOver follows once the line reaches the right edge.
		 */
		public void onPlay(int position);

		public void playOver();
	}

	private OnPicPlayProgressChangeListener onPicPlayProgressChangeListener;

	public void setOnPicPlayProgressChangeListener(OnPicPlayProgressChangeListener onPicPlayListener) {
		this.onPicPlayProgressChangeListener = onPicPlayListener;
	}

	public static interface OnPicPlayProgressChangeListener {
		public void progressChange(int position, float ratio);

	}

	/**
	 * Unlike replay this also stops playback; nothing is redrawn until the next invalidate.
	 */
	public void reset() {
		isPlaying = false;
		isPlayOver = false;
		lineStartX = 0;
		thumbStart = 0;
		preProgress = 0; // 以前的进度
		preLength = 0;// 以前滚动的长度
		isPlayOver = false;
		picIndex = 1;
	}

	public void pause() {
		isPlaying = false;
		// The boundary check in onDraw can fire one frame before the line actually crosses, e.g.
		// line at 265 with boundary 270; pausing then re-announces the previous picture.
		if (lineStartX <= switchPoint * (picIndex - 1)) { // 说明还没滚下一张图片的位置
			Log.i(TAG, "pause");
			if (picIndex - 1 - 1 >= 0) {
				onPicPlayListener.onPlay(picIndex - 1 - 1);
			}
		}
	}

	/**
	 * False stops drawing and the playback loop; true resumes drawing.
	 */
	public void setIsShown(boolean b) {
		this.isShown = b;
		invalidate();
	}
}
