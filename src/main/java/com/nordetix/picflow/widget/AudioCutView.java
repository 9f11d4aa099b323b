/*
 * Draws a horizontally scrollable row of bars, one every 10 px, whose count is scaled from
 * audioDuring, with a fixed marker at the screen's horizontal center. Dragging moves lineStart,
 * the x of the first bar. On release, the distance between lineStart and the center is converted
 * to an audio start time in milliseconds and passed to the listener, and setAudioStartTime does
 * the reverse conversion. Positions are measured against the display width, not the view's own
 * width.
 */
package com.nordetix.picflow.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.Random;

public class AudioCutView extends View {
    private static final String TAG = "AudioCutView";
    private final DisplayMetrics mMetrics = new DisplayMetrics();
    private Paint		linePaint;
    private Paint		centerPaint;
    private Paint		waveformPaint;
    private Bitmap		waveformBitmap;
    private RectF		waveformRect;
    
    private float        lineStart = 0;
    private float        lineEndPosition;
    private float        linePosition;
    private float        lineStep  = 10;
    private int			linecount;
    private int[]		lineList;
    
    private float 		startX;
    private float		startY;
    
    private boolean      reachEndPosition = false;
    
    private int    		 audioStartTime = 0;
    private int			 audioDuring;			
    
    private OnTimelineChangeListener onTimelineChangeListener;
    
    public AudioCutView(Context context) {
        super(context);
        init(context);
    }

    public AudioCutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AudioCutView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    private void init(Context context) {
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
        linePaint = new Paint();
        linePaint.setStyle(Style.STROKE);
        linePaint.setStrokeWidth(4);
        linePaint.setColor(Color.GREEN);
        
        centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        centerPaint.setStyle(Style.STROKE);
        centerPaint.setStrokeWidth(4);
        centerPaint.setColor(Color.BLACK);
        
        waveformPaint = new Paint();
       
        // The first bar starts at the center, which corresponds to a start time of 0.
        lineStart = mMetrics.widthPixels/2;
    }
    
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		Log.i("onMeasure", "onMeasure");
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		Log.i("onSizeChanged", "onSizeChanged");
		
		// one screen width of lines covers 15 seconds of audio
		int preCount = mMetrics.widthPixels/10;
		// Example: a 1080 px display gives preCount 108, so 60000 ms of audio gives 432 bars
		// spanning 4320 px; audioDuring must be set before sizing, or the count is 0.
		linecount = (int)((float)audioDuring/(float)(15000)*(float)preCount);
		System.out.println("count" + linecount);
		lineList = new int[linecount];
		Random random = new Random();
		for(int i=0;i<linecount;i++)
		{
			int length = 0;
			try
			{
				// Bar heights are random, from 10 to (h+2)/2 + 9, and are regenerated on each size
				// change; if nextInt rejects the bound, heights of 10 to 39 are used.
				length = random.nextInt((h+2)/2) + 10;
			}catch (Exception e) {
				e.printStackTrace();
				length = random.nextInt(30) + 10;
			}
			lineList[i] = length;
		}
        
		
	}
	public void setWaveformBitmap(Bitmap bitmap)
	{
		waveformBitmap = bitmap;
	}
    @Override
    protected void onDraw(Canvas canvas) {
        linePosition = lineStart;
        for (int len : lineList)
        {
        	
        	linePaint.setStrokeWidth(2);
        	
        	// Bars left of the center are drawn gray and those at or right of it green, each
        	// centered vertically.
        	if(linePosition<mMetrics.widthPixels/2)
        	{
        		linePaint.setColor(Color.parseColor("#c6c6c6"));
        	}else
        	{
        		linePaint.setColor(Color.parseColor("#63d2b9"));
        	}
            canvas.drawLine(linePosition, (this.getMeasuredHeight() - len) / 2, linePosition,
                    (this.getMeasuredHeight() - len) / 2 + len, linePaint);
            linePosition += lineStep;
           
        }
        linePaint.setColor(Color.parseColor("#63d2b9"));
        linePaint.setStrokeWidth(4);
        centerPaint.setStyle(Style.STROKE);
        // Then comes the center marker: a black vertical line, a horizontal baseline that is green
        // right of center and gray left of it, and a filled circle of radius 16 in the middle.
        canvas.drawLine(mMetrics.widthPixels / 2, 0, mMetrics.widthPixels / 2, this.getMeasuredHeight(),
                centerPaint);
   
        canvas.drawLine( mMetrics.widthPixels / 2,this.getMeasuredHeight()/2, mMetrics.widthPixels,this.getMeasuredHeight()/2,
                 linePaint);
        linePaint.setColor(Color.GRAY);
        canvas.drawLine( 0,this.getMeasuredHeight()/2, mMetrics.widthPixels /2,this.getMeasuredHeight()/2,
                 linePaint);
        centerPaint.setStyle(Style.FILL);
        
        
        canvas.drawCircle(mMetrics.widthPixels / 2, this.getMeasuredHeight()/2, 16, centerPaint);
        
        
        
    }
    
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //得到动作事件 
        int action = event.getAction(); 
        //得到点击点的坐标 
        float x = event.getX(); 
        float y = event.getY(); 
        //动作事件分类处理 
        switch (action){ 
            //手指点击动作 
            case MotionEvent.ACTION_DOWN: 
                { 
                    //开始点击 
                    startX = x; 
                    startY = y; 
                    // The listener is called without a null check, so it must be set before
                    // touches arrive.
                    onTimelineChangeListener.onDragTimeline();
                    break; 
                } 
            //手指离开动作 
            case MotionEvent.ACTION_UP: 
                { 
                	// Example on a 1080 px display: lineStart 0 gives ceil(540 / 540 * 7500) =
                	// 7500 ms.
                	int screenWidth =  mMetrics.widthPixels;
                	// half a screen width corresponds to 7.5 seconds
                	audioStartTime = (int) Math.ceil((screenWidth/2.0f - lineStart)/(screenWidth/2.0f)*7500.0f) ;
                	// The ceil can push the value past audioDuring, so it is capped; at the end
                	// clamp it is set to exactly audioDuring, because linecount is truncated and
                	// the bar row can end just short of the full duration.
                	audioStartTime = audioStartTime > audioDuring ? audioDuring : audioStartTime;
                	if(reachEndPosition == true)
                	{
                		audioStartTime = audioDuring;
                	}
                	onTimelineChangeListener.timelineChange(audioStartTime);
                    break; 
                } 
            //手指移动的动作 
            case MotionEvent.ACTION_MOVE: 
                { 
                	reachEndPosition = false;
                    // startX is updated after each MOVE, so changeAmount is the change since the
                    // previous event, not since ACTION_DOWN.
                    float changeAmount = x - startX;
                    	lineStart += changeAmount;
                    	// Keeps the first bar from moving right of the center, so the start time
                    	// never goes below 0.
                    	if(lineStart > mMetrics.widthPixels/2.0f)
                    	{
                    		lineStart = mMetrics.widthPixels/2.0f;
                    	}
                    	lineEndPosition = lineStart + linecount*lineStep ;
                    	// If the last bar would pass left of the center, the row is pinned with
                    	// its end on the center, and reachEndPosition records this.
                    	if(lineEndPosition < mMetrics.widthPixels/2.0f)
                    	{
                    		reachEndPosition = true;
                    		lineEndPosition = mMetrics.widthPixels/2.0f;
                    		lineStart = lineEndPosition -  linecount*lineStep ;
                    	}
                                      	
                    
                    //当前点坐标
                    startX = x; 
                    startY = y; 
                    invalidate(); 
                    break; 
                } 
          } 
        // Returning true keeps the MOVE and UP events of the gesture coming to this view.
        return true;
    }

    public void setAudioDuring(int audioDuring) {
        this.audioDuring = audioDuring;
    }

    public void setOnTimelineChangeListener( OnTimelineChangeListener listener){
        this.onTimelineChangeListener = listener;
    }
    public interface OnTimelineChangeListener{
        void timelineChange(float ratio);
        void onDragTimeline();
    }

	public void setAudioStartTime(int audio_start_time) {
		// This is the inverse of the ACTION_UP formula: 7500 ms on a 1080 px display gives
		// lineStart 0. No redraw is requested here.
		lineStart = (mMetrics.widthPixels/2.0f) - ((float)audio_start_time)/7500.0f * (mMetrics.widthPixels/2.0f);
		System.out.println("audio_start_time->" + audio_start_time);
		System.out.println("lineStart->" + lineStart);
	}
}
