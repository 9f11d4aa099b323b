/*
 * Drives a timed index sequence: play() starts one-shot PlayTimerTask runs on a new Timer, perTime
 * milliseconds apart, each advancing photoIndex and passing it to changePhoto, until picCount
 * indices have been shown and playOver is called. isPlaying gates every tick; pause() clears it
 * and cancels the timer, while setPerTime() clears it and resets the index. Callbacks run on the
 * timer thread, and the listener must be set before play() because it is called unchecked.
 */
package com.nordetix.picflow.util;

import android.util.Log;

import com.nordetix.picflow.bean.ImageEditBean;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PicPlayerOld {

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
     * picCount is set only here; the list constructor leaves it 0, and play() then schedules
     * nothing.
     */
    public PicPlayerOld(int picCount, long perTime) {
        this.perTime = perTime;
        this.picCount = picCount;
    }

    public PicPlayerOld(List<ImageEditBean> beans, int perTime) {
        beanList = beans;
        this.perTime = perTime;

    }

    public void setPerTime(long perTime) {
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
        }
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    /**
     * Each tick schedules the next tick on the sequence's timer, and a cleared isPlaying stops the
     * chain.
     */
    class PlayTimerTask extends TimerTask {
        Timer timer = PicPlayerOld.this.timer;

        @Override
        public void run() {
            if (isPlaying) {
                totalTime += perTime;
                // photoIndex starts at -1, so the first tick reports index 0.
                photoIndex++;
                Log.i(TAG, "totalTime" + totalTime + " photoIndex:" + photoIndex + " picCount:" + picCount);
                onPhotoPlayListener.changePhoto(photoIndex);
                // The chain ends when photoIndex reaches picCount - 1; for example, picCount 2
                // gives index 0, then index 1 after perTime, then a perTime sleep before the reset
                // and playOver.
                if (picCount > photoIndex+1) {
                    timer.schedule(new PlayTimerTask(), perTime);
                } else {
                	 try {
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

    public void pause() {
        // photoIndex is kept, so a new play() continues with the next index on a fresh Timer.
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
