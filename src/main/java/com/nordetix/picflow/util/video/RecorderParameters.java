/*
 * Keeps an audio sampling rate and a video frame rate, fixed once in the constructor.
 */
package com.nordetix.picflow.util.video;

/**
 * Recording settings: audio sampling rate and video frame rate.
 */
public class RecorderParameters {
	/**
	 * Util.getRecorderParameter fills this with 22050 or 44100 and the frame rate with 30.
	 */
	private final int audioSamplingRate;
	private final int videoFrameRate;

	public RecorderParameters(int audioSamplingRate, int videoFrameRate) {
		this.audioSamplingRate = audioSamplingRate;
		this.videoFrameRate = videoFrameRate;
	}

	public int getAudioSamplingRate() {
		return audioSamplingRate;
	}

	public int getVideoFrameRate() {
		return videoFrameRate;
	}
}
