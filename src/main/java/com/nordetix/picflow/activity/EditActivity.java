/*
 * Renders a fixed list of seven images into a 450-frame MP4 on a background thread, then runs an
 * RcVideoBean command that adds an audio track to the result. onCreate must call initVideoRecorder
 * and initData before the thread starts, because the thread uses both the recorder and the list.
 * Each image fills 450/n frames, and the last image also takes the remainder, so the total is
 * always 450 frames. At 30 fps that is 15 seconds, the duration passed to RcVideoBean.
 */
package com.nordetix.picflow.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.googlecode.javacv.FFmpegFrameRecorder;
import com.googlecode.javacv.FrameRecorder;
import com.googlecode.javacv.cpp.opencv_core;
import com.googlecode.javacv.cpp.opencv_highgui;
import com.nordetix.picflow.constants.Constants;
import com.nordetix.picflow.util.video.RecorderParameters;
import com.nordetix.picflow.util.video.Util;
import com.nordetix.video.jni.RcVideoBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EditActivity extends FragmentActivity {
	private FFmpegFrameRecorder videoRecorder;
	private List<String> finalEditPath=new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initVideoRecorder();
		initData();
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					
					// start must come before any record call.
					videoRecorder.start();
					for (int i = 0; i < finalEditPath.size(); i++) {
						opencv_core.IplImage IplImageForVideo = opencv_highgui.cvLoadImage(finalEditPath.get(i));
						if (i!=finalEditPath.size()-1) {
							// With 7 images, each of the first six gets 450/7 = 64 frames.
							for (int j = 0; j < 450/finalEditPath.size(); j++) {
								videoRecorder.record(IplImageForVideo);
							}
						}else {
							// The last image gets 64 + 450%7 = 66 frames, so the total is 6*64 +
							// 66 = 450.
							for (int j = 0; j <450/finalEditPath.size()+450%finalEditPath.size(); j++) {
								videoRecorder.record(IplImageForVideo);
							}
						}
					}
					videoRecorder.stop();
					Log.e("....", "........1" );
					// Runs after the recorder has stopped so the finished file can be read; any
					// error here is printed.
					try {
						RcVideoBean rcVideoBean=new RcVideoBean.RcVideoBeanBuilder()
						.setAudioFile("/sdcard/Desktop/2.mp3")
						.setAudioStartTime("00:00:16.979")
						.setDuration("00:00:15.000")
						.setDurationLong(1000L)
						.setInputFileName("/sdcard/Desktop/test.mp4")
						.setOutputFileName("/sdcard/Desktop/test_final.mp4")
						.build();
						rcVideoBean.cmdLine();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (FrameRecorder.Exception e) {
					e.printStackTrace();
					// A failed record still closes the encoder and its file.
					try {
						videoRecorder.stop();
					} catch (FrameRecorder.Exception e1) {
						e1.printStackTrace();
					}
				}
			}
		}.start();
		
		
		
	}
	private void initData() {
		finalEditPath.add("/sdcard/Desktop/1.jpg");
		finalEditPath.add("/sdcard/Desktop/2.jpg");
		finalEditPath.add("/sdcard/Desktop/3.jpg");
		finalEditPath.add("/sdcard/Desktop/4.jpg");
		finalEditPath.add("/sdcard/Desktop/5.jpg");
		finalEditPath.add("/sdcard/Desktop/6.jpg");
		finalEditPath.add("/sdcard/Desktop/7.jpg");
	}
	private void initVideoRecorder() {
		String strVideoPath = Util.createFinalPath(this);
		RecorderParameters recorderParameters = Util.getRecorderParameter(1);
		recorderParameters.getAudioSamplingRate();
		long frameTime = 1000000L / recorderParameters.getVideoFrameRate();
		Log.d("Filter", strVideoPath);
		File tempFile = new File(strVideoPath);
		// The recorder writes to the fixed test.mp4 path that RcVideoBean later reads, in a square
		// frame of Constants.RESOLUTION on both sides.
		videoRecorder = new FFmpegFrameRecorder("/sdcard/Desktop/test.mp4",  Constants.RESOLUTION,
				Constants.RESOLUTION);
		videoRecorder.setFormat("mp4");
		// At 30 fps the 450 recorded frames make 15 seconds of video.
		videoRecorder.setFrameRate(30.0);
	}
}
