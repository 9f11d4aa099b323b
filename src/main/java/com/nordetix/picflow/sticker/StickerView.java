/*
 * Lays out each sticker view at the origin and draws it through its own matrix, so moving, scaling
 * and turning a sticker change only that matrix and never the view itself. addSticker and
 * resetSticker measure a view and append its ViewImage to mStickers; onDraw paints the list in
 * order, so later stickers sit on top, and then draws the frame and two buttons around mSelected.
 * onTouchEvent picks the topmost sticker under a down and then, on each move, either drags it by
 * the finger's step, scales and turns it from the handle around its centre, or follows a
 * two-finger pinch. The listener hears of selection, delete presses and double taps; removing a
 * sticker is left to it calling deleteSticker.
 */
package com.nordetix.picflow.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.nordetix.picflow.bean.ImageEditBean;
import com.nordetix.picflow.sticker.text.TextEditActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the stickers of a photo, each a view placed by its own matrix. A tap selects a sticker (frame,
 * delete button at its top left, scale handle at its bottom right), dragging moves it, two fingers or
 * the handle scale and turn it, and a double tap asks to edit it.
 */
public class StickerView extends View {
    /**
     * Used both to draw the two button circles and as the hit radius in near, so changing it
     * changes what is drawn and what counts as a press together.
     */
    private static final float BUTTON_RADIUS = 18f;

    /**
     * None of these callbacks changes the view by itself: after a delete press the sticker stays
     * until the listener calls deleteSticker.
     */
    public interface OnStickerClickListener {
        void onStickerSelected(ViewImage sticker);

        void onStickerDeletePressed(ViewImage sticker);

        void onTextDoubleClick(ViewImage sticker);
    }

    /** One sticker: its view, where it is placed, and the text it shows. */
    public static class ViewImage {
        /**
         * Null on a fresh copy until setView runs; corners and contains read its size, so a copy
         * must get a view through resetSticker before it is drawn or touched.
         */
        private View view;
        /**
         * Maps the view's own frame, from 0,0 to its width and height, onto this view; copy sets
         * its values rather than sharing the object, so moving a copy leaves the original in
         * place.
         */
        private final Matrix matrix = new Matrix();
        private TextEditActivity.TextStickerInfo textStickerInfo;

        public View getView() {
            return view;
        }

        /** The same text at the same place; its view is made when its photo is shown. */
        public ViewImage copy() {
            ViewImage copy = new ViewImage();
            copy.matrix.set(matrix);
            copy.textStickerInfo = textStickerInfo;
            return copy;
        }

        public void setView(View view) {
            this.view = view;
        }

        public TextEditActivity.TextStickerInfo getTextStickerInfo() {
            return textStickerInfo;
        }

        public void setTextStickerInfo(TextEditActivity.TextStickerInfo textStickerInfo) {
            this.textStickerInfo = textStickerInfo;
        }

        /**
         * Returns eight numbers: top-left, top-right, bottom-right and bottom-left, each as x then
         * y. A 100 x 50 view only moved by (10, 20) gives 10,20, 110,20, 110,70, 10,70.
         */
        float[] corners() {
            float[] points = { 0, 0, view.getWidth(), 0, view.getWidth(), view.getHeight(), 0, view.getHeight() };
            matrix.mapPoints(points);
            return points;
        }

        /**
         * The touch is mapped back into the view's own frame, so a turned or scaled sticker is hit
         * only inside its real outline, not inside a wider bounding box.
         */
        boolean contains(float x, float y) {
            Matrix inverse = new Matrix();
            matrix.invert(inverse);
            float[] point = { x, y };
            inverse.mapPoints(point);
            return point[0] >= 0 && point[1] >= 0 && point[0] <= view.getWidth() && point[1] <= view.getHeight();
        }
    }

    /**
     * Both the draw order and the hit order: the last item is drawn on top and is searched first
     * on a down.
     */
    private final List<ViewImage> mStickers = new ArrayList<ViewImage>();
    /**
     * Every gesture and the frame act on this one sticker; null means nothing is framed.
     */
    private ViewImage mSelected;
    private OnStickerClickListener mListener;
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mButtonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector mDoubleTap;
    /**
     * Finger place at the last drag step; a move translates by the difference from it.
     */
    private float mLastX;
    private float mLastY;
    /**
     * Distance and angle from the previous handle or pinch step; each move scales by the ratio to
     * them and turns by the difference.
     */
    private float mLastDistance;
    private float mLastAngle;
    /**
     * True only from a down on the scale handle until the next down.
     */
    private boolean mScaling;

    public StickerView(Context context) {
        super(context);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(2f);
        mFramePaint.setColor(Color.WHITE);
        // Reports a double tap on whatever is selected at that moment; it only sees the events
        // that reach the end of onTouchEvent.
        mDoubleTap = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (mSelected != null && mListener != null) {
                    mListener.onTextDoubleClick(mSelected);
                }
                return true;
            }
        });
    }

    public void setOnStickerClickListener(OnStickerClickListener listener) {
        mListener = listener;
    }

    /**
     * The view is placed at 0,0 because where it appears is kept wholly in the sticker's matrix.
     * AT_MOST lets the view take less than the area but never more.
     */
    private static void layoutView(View view, int maxWidth, int maxHeight) {
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        view.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    /** Adds a new sticker in the middle of the width x height area and selects it. */
    public void addSticker(View view, int width, int height, ImageEditBean bean,
            TextEditActivity.TextStickerInfo info) {
        layoutView(view, width, height);
        ViewImage image = new ViewImage();
        image.setView(view);
        image.setTextStickerInfo(info);
        // Centres the sticker: in a 1080 x 720 area a 200 x 100 view is moved by (440, 310).
        image.matrix.setTranslate((width - view.getWidth()) / 2f, (height - view.getHeight()) / 2f);
        // The same object goes into both bean lists and mStickers, so later moves through its
        // matrix are seen through the bean's lists too.
        bean.getTextStickerList().add(image);
        bean.getTempStickerList().add(image);
        mStickers.add(image);
        // The new sticker is framed at once, but onStickerSelected is not called for it.
        mSelected = image;
        invalidate();
    }

    /** Shows a kept sticker again with a new view, where it was placed before. */
    public void resetSticker(View view, int width, int height, ViewImage image) {
        // The kept matrix is left untouched, so the sticker reappears where it was; it is not
        // selected.
        layoutView(view, width, height);
        image.setView(view);
        mStickers.add(image);
        invalidate();
    }

    /**
     * Removes the sticker from this view only; the bean's lists are not changed here.
     */
    public void deleteSticker(ViewImage image) {
        mStickers.remove(image);
        if (mSelected == image) {
            mSelected = null;
        }
        invalidate();
    }

    public void clearAllStickers() {
        mStickers.clear();
        mSelected = null;
        invalidate();
    }

    public void clearSelected() {
        mSelected = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (ViewImage image : mStickers) {
            // a sticker whose text changed is measured again
            if (image.view.isLayoutRequested()) {
                // Measured against this view's whole size, not the width and height first given to
                // addSticker.
                layoutView(image.view, getWidth(), getHeight());
            }
            canvas.save();
            canvas.concat(image.matrix);
            image.view.draw(canvas);
            canvas.restore();
        }
        // The frame is drawn after every sticker, so it stays visible over any sticker lying on
        // top of the selected one.
        if (mSelected != null) {
            float[] c = mSelected.corners();
            // Draws the four edges; the modulo closes the outline, so i = 6 joins the bottom-left
            // corner back to the top-left.
            for (int i = 0; i < 8; i += 2) {
                canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], mFramePaint);
            }
            mButtonPaint.setColor(Color.RED);
            // The red delete button is at the top-left corner and the blue handle at the
            // bottom-right; both follow a turn because the corners are mapped.
            canvas.drawCircle(c[0], c[1], BUTTON_RADIUS, mButtonPaint);
            mButtonPaint.setColor(Color.BLUE);
            canvas.drawCircle(c[4], c[5], BUTTON_RADIUS, mButtonPaint);
        }
    }

    private static boolean near(float x, float y, float px, float py) {
        return Math.hypot(x - px, y - py) <= BUTTON_RADIUS;
    }

    /**
     * The midpoint of the top-left and bottom-right corners is the centre of the transformed
     * sticker, because a scaled or turned rectangle's diagonals still cross at its middle.
     */
    private static float[] center(ViewImage image) {
        float[] c = image.corners();
        return new float[] { (c[0] + c[4]) / 2f, (c[1] + c[5]) / 2f };
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each new gesture starts as a drag or pinch unless it lands on the handle.
                mScaling = false;
                if (mSelected != null) {
                    float[] c = mSelected.corners();
                    // The delete button is tested before the handle and before the hit test, so a
                    // press on the red circle counts even where it lies outside the sticker.
                    if (near(x, y, c[0], c[1])) {
                        if (mListener != null) {
                            mListener.onStickerDeletePressed(mSelected);
                        }
                        return true;
                    }
                    // on a small sticker the handle overlaps it: a touch on the sticker itself moves it
                    if (!mSelected.contains(x, y) && near(x, y, c[4], c[5])) {
                        mScaling = true;
                        float[] middle = center(mSelected);
                        // Baseline from the centre to the finger; a later move to twice this
                        // distance doubles the sticker's size.
                        mLastDistance = (float) Math.hypot(x - middle[0], y - middle[1]);
                        mLastAngle = (float) Math.toDegrees(Math.atan2(y - middle[1], x - middle[0]));
                        return true;
                    }
                }
                // Any other down first drops the selection, then takes the topmost sticker under
                // the finger.
                mSelected = null;
                for (int i = mStickers.size() - 1; i >= 0; i--) {
                    if (mStickers.get(i).contains(x, y)) {
                        mSelected = mStickers.get(i);
                        break;
                    }
                }
                if (mSelected == null) {
                    // a touch beside every sticker goes on to the photo below
                    invalidate();
                    // Returning false on the down means the rest of this gesture is not delivered
                    // to this view.
                    return false;
                }
                if (mListener != null) {
                    mListener.onStickerSelected(mSelected);
                }
                mLastX = x;
                mLastY = y;
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger resets the baseline, so the first pinch move compares
                // against the two fingers' own spacing rather than stale handle values.
                if (mSelected != null && event.getPointerCount() == 2) {
                    mLastDistance = spacing(event);
                    mLastAngle = angle(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mSelected == null) {
                    break;
                }
                // Handle mode wins even if a second finger lands during it.
                if (mScaling) {
                    float[] middle = center(mSelected);
                    float distance = (float) Math.hypot(x - middle[0], y - middle[1]);
                    float angle = (float) Math.toDegrees(Math.atan2(y - middle[1], x - middle[0]));
                    // A distance going from 100 to 120 scales by 1.2; an angle going from 30 to 45
                    // degrees turns the sticker 15 degrees, clockwise on screen because y grows
                    // downward.
                    transform(distance / mLastDistance, angle - mLastAngle, middle);
                    mLastDistance = distance;
                    mLastAngle = angle;
                } else if (event.getPointerCount() == 2) {
                    float distance = spacing(event);
                    float angle = angle(event);
                    transform(distance / mLastDistance, angle - mLastAngle, center(mSelected));
                    mLastDistance = distance;
                    mLastAngle = angle;
                } else {
                    // postTranslate applies after the scale and turn, so the sticker moves by
                    // exactly the finger's step in screen pixels.
                    mSelected.matrix.postTranslate(x - mLastX, y - mLastY);
                    mLastX = x;
                    mLastY = y;
                }
                invalidate();
                break;
            default:
                break;
        }
        // Downs that returned early (delete press, handle press, empty space) never reach the
        // detector.
        mDoubleTap.onTouchEvent(event);
        return true;
    }

    /**
     * A ratio that is zero, negative, infinite or NaN (a finger on the exact centre gives 0/0 or
     * x/0) leaves the size unchanged; the turn is still applied.
     */
    private void transform(float scale, float degrees, float[] pivot) {
        if (scale > 0 && !Float.isInfinite(scale)) {
            mSelected.matrix.postScale(scale, scale, pivot[0], pivot[1]);
        }
        mSelected.matrix.postRotate(degrees, pivot[0], pivot[1]);
    }

    /**
     * Distance between pointers 0 and 1.
     */
    private static float spacing(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    /**
     * Angle of the line from pointer 0 to pointer 1, between -180 and 180 degrees. A step across
     * that edge gives a difference near 360, a full turn that draws the same.
     */
    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
