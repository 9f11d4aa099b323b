/*
 * Shows the bitmap of an ImageEditBean drawn through its matrix helper's matrix and lets touches
 * change that matrix. Each event first updates the touch mode: a first finger selects the
 * single-point GestureDetector, and a second finger switches to the ScaleGestureDetector until the
 * next first-finger down. Scroll callbacks translate the matrix, scale callbacks scale it, and a
 * redraw is posted whenever the active detector reports the event as handled. Nothing is drawn or
 * moved until setImageEditBean supplies a bean.
 */
package com.nordetix.picflow.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.nordetix.gesture.GestureDetector;
import com.nordetix.picflow.bean.ImageEditBean;

public class EditView extends View implements ScaleGestureDetector.OnScaleGestureListener,GestureDetector.OnGestureListener{
	private Paint mPaint;
    private final String TAG = "EditView";
    private GestureDetector mSinglePointGestureDetector;
    private ScaleGestureDetector mScaleGestureDetector;
    private TouchMode mTouchMode;
    /**
     * NONE holds only until the first ACTION_DOWN; after that the mode is SINGLE or MULTI.
     */
    private static enum TouchMode{
        NONE,
        SINGLE,
        MULTI
    }
    private ImageEditBean bean;
    public EditView(Context context) {
        super(context);
        mSinglePointGestureDetector = new GestureDetector(getContext(),this);
        mScaleGestureDetector = new ScaleGestureDetector(getContext(),this);
        
        mTouchMode = TouchMode.NONE;
        init();
    }

    public EditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSinglePointGestureDetector = new GestureDetector(getContext(),this);
        mScaleGestureDetector = new ScaleGestureDetector(getContext(),this);
        
        mTouchMode = TouchMode.NONE;
        init();
    }

    

    public EditView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mSinglePointGestureDetector = new GestureDetector(getContext(),this);
        mScaleGestureDetector = new ScaleGestureDetector(getContext(),this);
        
        mTouchMode = TouchMode.NONE;
        init(); 
    }
    
    private void init(){
        mPaint = new Paint();
        mPaint.setFilterBitmap(true);
        mPaint.setAntiAlias(true);
       
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(bean != null && bean.getSrcBitmap() != null && bean.getMatrixHelper() != null)
        {
        	canvas.drawBitmap(bean.getSrcBitmap(),bean.getMatrixHelper().getMatrix(), mPaint);
        }
    }

    


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
       
    }

	@Override
    public boolean onTouchEvent(MotionEvent event) {
       
        // The mode is updated before dispatch, so the event that adds a second finger already goes
        // to the scale detector.
        mTouchMode = getTouchMode(event);
        if(handleTouchEvent(event)){
            postInvalidate();
        }
        // Always true, so the view keeps receiving the rest of the gesture even when nothing was
        // handled.
        return true;
    }
    private TouchMode getTouchMode(MotionEvent event){
        TouchMode touchMode = mTouchMode;
        // Other actions keep the current mode, so after a second finger the mode stays MULTI, even
        // with one finger left, until a new ACTION_DOWN.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:{
                touchMode = TouchMode.SINGLE;
                // Long press is allowed only for one-finger gestures and is turned off once a
                // second finger lands.
                mSinglePointGestureDetector.setIsLongpressEnabled(true);
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN:{
                touchMode = TouchMode.MULTI;
                mSinglePointGestureDetector.setIsLongpressEnabled(false);
                break;
            }
                
            default:
        }
        return touchMode;
    }
    private boolean handleTouchEvent(MotionEvent event){
        boolean isHandle = false;
        switch (mTouchMode) {
            case NONE:{
                break;
            }
            case SINGLE:{
                try{
                    // An IllegalArgumentException from a detector is printed, and the event counts
                    // as not handled, so no redraw is posted.
                    isHandle = mSinglePointGestureDetector.onTouchEvent(event);
                }catch(IllegalArgumentException e){
                    e.printStackTrace();
                }
                break;
            }
            case MULTI:{
                try{
                    isHandle = mScaleGestureDetector.onTouchEvent(event);
                }catch(IllegalArgumentException e){
                    e.printStackTrace();
                }
                break;
            }
                
            default:
        }
        return isHandle;
    }
    
    public void setImageEditBean(ImageEditBean bean)
    {
    	// No redraw is requested; the new bean appears on the next draw.
    	this.bean = bean;
    	
    }
	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		if(bean != null)
			bean.getMatrixHelper().scale(detector.getScaleFactor(),detector.getScaleFactor());
		return true;
	}
	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		// Returning true lets the detector go on to deliver onScale calls.
		return true;
	}
	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		
	}
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	@Override
	public void onShowPress(MotionEvent e) {
		
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		if(bean != null)
		{
			// The scroll distances are negated before being passed to translate; with no bean
			// nothing moves and false is returned.
			bean.getMatrixHelper().translate(-distanceX, -distanceY);
			return true;
		}
		return false;
	}
	@Override
	public void onLongPress(MotionEvent e) {
		
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}
	@Override
	public boolean onUp(MotionEvent event) {
		return false;
	}
}
