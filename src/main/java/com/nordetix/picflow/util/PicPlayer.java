/*
 * Steps an index through picCount slots on a java.util.Timer, passing each index to the listener's
 * changePhoto and calling playOver when the sequence ends. play() starts a chain of one-shot
 * PlayTimerTask runs spaced perTime milliseconds apart, and each run checks isPlaying, which
 * pause() and setPerTime() clear to stop the chain. The listener is called on the timer thread
 * without a null check, so it must be set before play().
 */
package com.nordetix.picflow.util;

import android.util.Log;

import com.nordetix.picflow.bean.ImageEditBean;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PicPlayer {

    private static final String TAG = "PicPlayer";

    private List<ImageEditBean> beanList;

    private long perTime = 1000;

    private OnPhotoPlayListener onPhotoPlayListener;

    private volatile boolean isPlaying = false;

    public volatile int photoIndex = -1;

    /** The one timer of the running sequence; pause and the end of the sequence cancel it. */
    private Timer timer;
    
    private int totalTime = 0;
    
    private long startTime;
    
    private int picCount;

    /**
     * Only this constructor sets picCount; with the list constructor it stays 0 and play() does
     * nothing.
     */
    public PicPlayer(int picCount, long perTime) {
        this.perTime = perTime;
        this.picCount = picCount;
    }

    public PicPlayer(List<ImageEditBean> beans, int perTime ) {
        beanList = beans;
        this.perTime = perTime;

    }

    public void setPerTime(long perTime) {
        // Clearing isPlaying makes the next pending tick return without scheduling another, and
        // photoIndex -1 makes a later play() start at index 0.
        this.perTime = perTime;
        isPlaying = false;
        photoIndex = -1;
    }

    public void play() {
        if (picCount > 0) {
            startTime = System.currentTimeMillis(); 
            
            timer = new Timer();
            isPlaying = true;
            timer.schedule(new PlayTimerTask(), 0);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
				}
			}, 0);
        }
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    /**
     * Each tick schedules the next tick on the sequence's timer, which pause() cancels.
     */
    class PlayTimerTask extends TimerTask {
        /**
         * Captures the timer current when the task is created, so every tick of one chain stays on
         * that timer even after play() makes a new one.
         */
        Timer timer = PicPlayer.this.timer;

        @Override
        public void run() {
            if (isPlaying) {
                totalTime += perTime;
                photoIndex++;
                Log.i(TAG, "totalTime" + totalTime + " photoIndex:" + photoIndex + " picCount:" + picCount);
                onPhotoPlayListener.changePhoto(photoIndex);
                // Example: picCount 3 and perTime 1000 give ticks near 0, 1000 and 2000 ms with
                // indices 0, 1 and 2; at index 2 no tick is scheduled, and playOver follows the
                // final sleep near 3000 ms.
                if (picCount > photoIndex+1) {
                    timer.schedule(new PlayTimerTask(), perTime);
                } else {
                	 try {
						// The sleep keeps the last index showing for one full perTime before
						// playOver.
						Thread.sleep(perTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
                	long endTime = System.currentTimeMillis();
                	System.out.println("playTotalTime" + (endTime - startTime));
                	
                    isPlaying = false;
                    photoIndex = -1;
                    totalTime = 0;
                    timer.cancel();
                    onPhotoPlayListener.playOver();
                    
                }
            }
        }

    }

    public void setOnPhotoPlayListener(OnPhotoPlayListener onPhotoPlayListener) {
        this.onPhotoPlayListener = onPhotoPlayListener;
    }

    /**
     * Leaves photoIndex where it is, so a new play() continues from the next index; the pending
     * tick is cancelled, so only the new sequence runs.
     */
    public void pause() {
        isPlaying = false;
        if (timer != null) {
            timer.cancel();
        }
    }

    public interface OnPhotoPlayListener {
        void changePhoto(int index);

        void playOver();
    }
}
