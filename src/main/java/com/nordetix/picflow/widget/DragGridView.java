/*
 * A long press copies the item into a bitmap and marks its position; from then on onTouchEvent
 * takes the gesture from GridView. Each move over another item calls the listener with the old and
 * new position, and up or cancel ends the drag. dispatchDraw hides the lifted child and paints the
 * copy at the finger; the grid moves no data itself, so what shows at each place depends on what
 * the listener changes.
 */
package com.nordetix.picflow.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * A grid whose items can be dragged to a new place: a long press lifts the item, a copy of it follows
 * the finger, and each time it passes over another item the listener is told to move it one place there.
 */
public class DragGridView extends GridView {

	public interface OnChangeListener {
		void onChange(int from, int to);
	}

	private OnChangeListener mListener;
	/**
	 * INVALID_POSITION means no drag; any other value is the adapter position of the lifted item
	 * and switches onTouchEvent into drag handling.
	 */
	private int mDragPosition = INVALID_POSITION;
	private Bitmap mDragBitmap;
	/**
	 * Updated on every touch event before the drag check, so startDrag reads where the finger was
	 * at the last event.
	 */
	private float mDragX;
	private float mDragY;
	/**
	 * Keeps the copy at the same place under the finger as where it was grabbed: item left 200 and
	 * finger at 250 give offset 50, so a finger at 400 draws the copy at 350.
	 */
	private float mOffsetX;
	private float mOffsetY;
	private final Paint mDragPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

	public DragGridView(Context context) {
		this(context, null);
	}

	public DragGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DragGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Alpha 200 of 255 leaves the copy slightly see-through.
		mDragPaint.setAlpha(200);
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				startDrag(view, position);
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});
	}

	public void setOnChangeListener(OnChangeListener listener) {
		mListener = listener;
	}

	private void startDrag(View view, int position) {
		// createBitmap throws on a zero size, hence at least 1 x 1 for a view not yet laid out.
		mDragBitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(mDragBitmap));
		mDragPosition = position;
		mOffsetX = mDragX - view.getLeft();
		mOffsetY = mDragY - view.getTop();
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		mDragX = ev.getX();
		mDragY = ev.getY();
		if (mDragPosition == INVALID_POSITION) {
			// Without a drag, the grid behaves as usual, including scrolling and detecting the
			// long press.
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			int over = pointToPosition((int) mDragX, (int) mDragY);
			// Fingers moving from 2 over 3 and then 4 give onChange(2, 3) then onChange(3, 4); a
			// fast move straight from 2 to 5 gives one onChange(2, 5).
			if (over != INVALID_POSITION && over != mDragPosition) {
				if (mListener != null) {
					mListener.onChange(mDragPosition, over);
				}
				mDragPosition = over;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The copy is dropped without being recycled; the next draw shows every child again.
			mDragPosition = INVALID_POSITION;
			mDragBitmap = null;
			invalidate();
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// the lifted item's place stays empty while its copy follows the finger
		for (int i = 0; i < getChildCount(); i++) {
			// Child index plus the first visible position gives the adapter position; visibility
			// is set anew on each draw, so children reused by scrolling are shown again.
			boolean lifted = getFirstVisiblePosition() + i == mDragPosition;
			getChildAt(i).setVisibility(lifted ? INVISIBLE : VISIBLE);
		}
		super.dispatchDraw(canvas);
		if (mDragBitmap != null) {
			canvas.drawBitmap(mDragBitmap, mDragX - mOffsetX, mDragY - mOffsetY, mDragPaint);
		}
	}
}
