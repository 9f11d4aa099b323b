package com.nordetix.video.jni;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;

/** 
 * Parameters of a video saving job. Instances are created through
 * {@link RcVideoBeanBuilder}.
 */
public final class RcVideoBean {
	/** inputFile property */
	private String inputFileName = null;
	/** inputFile Height */ 
	private int inputHeight = 640;
	/** inputFile Width */
	private int inputWidth = 640;

	/** outputFile property */
	private String outputFileName = null;
	/** outputFile Height */
	private int outputHeight = 640;
	/** outputFile Width */
	private int outputWidth = 640;
	/** audioFile property */
	private String audioFile = null;

	/** background color */
	private String backgroudColor = "FFFFFF";
	/** Rotate angle */
	private int angle = 0;

	/** Horizontal flip */
	private int horizontalFlip = 0;
	/** Vertical flip */
	private int verticalFlip = 0;

	/**
	 * crop: 0--2 : 0 = crop from two sides mode 1 = crop from vertical center
	 * mode 2 = crop from horizontal center mode
	 * <p/>
	 * fill: 3--5 : 3 = fill with left and right mode 4 = fill with top and
	 * bottom mode 5 = fill with four directions mode
	 */
	private int filled = 0;

	/** audioFile Start Time */
	private String audioStartTime = "00:00:00";
	/** outputFile Start Time */
	private String startTime = "00:00:00";
	/** outputFile Duration time */
	private String duration = "00:00:00";
	/** outputFile Duration time long */
	private long durationLong = 0;

	/** outputFile Frame count */
	private int frameCount = 0;

	/** Encoding Process */
	private int process = 0;

	/**
	 * getter inputFileName
	 * 
	 * @return inputFileName
	 */
	public String getInputFileName() {
		return inputFileName;
	}

	/**
	 * getter outputFileName
	 * 
	 * @return outputFileName
	 */
	public String getOutputFileName() {
		return outputFileName;
	}

	/**
	 * getter audioFile
	 * 
	 * @return audioFile
	 */
	public String getAudioFile() {
		return audioFile;
	}

	/**
	 * getter backgroudColor
	 */
	public String getBackgroudColor() {
		return backgroudColor;
	}

	/**
	 * getter angle
	 */
	public int getAngle() {
		return angle;
	}

	/**
	 * getter horizontalFlip
	 */
	public int getHorizontalFlip() {
		return horizontalFlip;
	}

	/**
	 * getter verticalFlip
	 */
	public int getVerticalFlip() {
		return verticalFlip;
	}

	/**
	 * getter filled
	 * 
	 * @return the filled
	 */
	public int getFilled() {
		return filled;
	}

	/**
	 * getter audioStartTime
	 * 
	 * @return audioStartTime
	 */
	public String getAudioStartTime() {
		return audioStartTime;
	}

	/**
	 * Get Start Time of outputFile
	 * 
	 * @return startTime
	 */
	public String getStartTime() {
		return startTime;
	}

	/**
	 * Gets the duration of outputFile.
	 * 
	 * @return duration.
	 */
	public String getDuration() {
		return duration;
	}

	/**
	 * Get the duration of outputFile
	 * 
	 * @return the elapsed time in milliseconds.
	 */
	public long getDurationLong() {
		return durationLong;
	}

	/**
	 * Get the percent of this saving process
	 * 
	 * @return the process
	 */
	public int getProcess() {
		return process;
	}

	/**
	 * getter for outputHeight
	 */
	public int getOutputHeight() {
		return outputHeight;
	}

	/**
	 * getter for outputWidth
	 */
	public int getOutputWidth() {
		return outputWidth;
	}

	/** Listener notified of saving progress */
	private static OnSaveProgressChangeListener mListener;

	/** Called from native code with the current progress */
	public static void writeProcess(int i) {
		Log.d("From JNI Process is ", "" + i);
		OnSaveProgressChangeListener listener = mListener;
		if (listener != null) {
			listener.onProgressChange(i);
		}
	}

	/**
	 * Only one listener is kept for all instances. Passing null turns notifications off, and a new
	 * listener replaces the old one.
	 */
	public static void setOnSaveProgressChangeListener(
			OnSaveProgressChangeListener onSaveProgressListener) {
		mListener = onSaveProgressListener;
	}

	static {
		// Load order matters in the same way as in RcVideo: dependencies first and rc_video last.
		// Loading a library that is already loaded in the same class loader does nothing.
		System.loadLibrary("faac");
		System.loadLibrary("avutil-52");
		System.loadLibrary("postproc-52");
		System.loadLibrary("avcodec-55");
		System.loadLibrary("swresample-0");
		System.loadLibrary("avformat-55");
		System.loadLibrary("swscale-2");
		System.loadLibrary("avfilter-4");
		System.loadLibrary("avdevice-55");
		System.loadLibrary("rc_video");
	}

	private RcVideoBean(String inputFileName, String outputFileName,
			String audioFile, String backgroudColor, int angle,
			int horizontalFlip, int verticalFlip, int filled,
			String audioStartTime, String startTime, String duration,
			long durationLong, int inputHeight, int inputWidth,
			int outputHeight, int outputWidth) {
		super();
		this.inputFileName = inputFileName;
		this.outputFileName = outputFileName;
		this.audioFile = audioFile;
		this.backgroudColor = backgroudColor;
		this.angle = angle;
		this.horizontalFlip = horizontalFlip;
		this.verticalFlip = verticalFlip;
		this.filled = filled;
		this.audioStartTime = audioStartTime;
		this.startTime = startTime;
		this.duration = duration;
		this.durationLong = durationLong;
		// 30 frames for every started second
		this.frameCount = ((int) (this.durationLong / 1000) + 1) * 30;
		System.out.println(this.frameCount);
		this.inputHeight = inputHeight;
		this.inputWidth = inputWidth;
		this.outputHeight = outputHeight;
		this.outputWidth = outputWidth;
	}

	/**
	 * This method call FFmpeg cmd line command
	 * <center>
	 * <b>NOTICE:DON'T CALL THIS METHOD IN UI THREAD</b>
	 * </center>
	 * 
	 * @return error code.
	 */
	public native int cmdLine();
	/**
	 * Get your video file rotation
	 * 
	 * @param pathName
	 *            path name of your video file.
	 * @return rotation of the video file.
	 */
	public static native int getRotation(String pathName);
	/**
	 * For terminate ffmpeg
	 */
	public native void cancel();

	/**
	 * Used to encapsulate RcVideoBean data
	 * 
	 */
	public static class RcVideoBeanBuilder {

		private String inputFileName = null;
		private String outputFileName = null;
		private String audioFile = null;
		private String backgroudColor = "FFFFFF";
		private int angle = 0;
		private int horizontalFlip = 0;
		private int verticalFlip = 0;
		private int filled = 0;
		private String audioStartTime = "00:00:00";
		private String startTime = "00:00:00";
		private String duration = "00:00:00";
		private long durationLong = 0;
		private int inputHeight = 640;
		private int inputWidth = 640;
		private int outputHeight = 640;
		private int outputWidth = 640;

		public RcVideoBeanBuilder setInputFileName(String inputFileName) {
			this.inputFileName = inputFileName;
			return this;
		}

		public RcVideoBeanBuilder setOutputFileName(String outputFileName) {
			this.outputFileName = outputFileName;
			return this;
		}

		public RcVideoBeanBuilder setAudioFile(String audioFile) {
			this.audioFile = audioFile;
			return this;
		}

		public RcVideoBeanBuilder setBackgroudColor(String backgroudColor) {
			this.backgroudColor = backgroudColor;
			return this;
		}

		public RcVideoBeanBuilder setAngle(int angle) {
			this.angle = angle;
			return this;
		}

		public RcVideoBeanBuilder setHorizontalFlip(int horizontalFlip) {
			this.horizontalFlip = horizontalFlip;
			return this;
		}

		public RcVideoBeanBuilder setVerticalFlip(int verticalFlip) {
			this.verticalFlip = verticalFlip;
			return this;
		}

		public RcVideoBeanBuilder setFilled(int filled) {
			this.filled = filled;
			return this;
		}

		public RcVideoBeanBuilder setAudioStartTime(String audioStartTime) {
			this.audioStartTime = audioStartTime;
			return this;
		}

		public RcVideoBeanBuilder setStartTime(String startTime) {
			this.startTime = startTime;
			return this;
		}

		public RcVideoBeanBuilder setDuration(String duration) {
			this.duration = duration;
			return this;
		}

		public RcVideoBeanBuilder setDurationLong(long durationLong) {
			this.durationLong = durationLong;
			return this;
		}

		public RcVideoBeanBuilder setInputHeight(int inputHeight) {
			this.inputHeight = inputHeight;
			return this;
		}

		public RcVideoBeanBuilder setInputWidth(int inputWidth) {
			this.inputWidth = inputWidth;
			return this;
		}

		public RcVideoBeanBuilder setOutputHeight(int outputHeight) {
			this.outputHeight = outputHeight;
			return this;
		}

		public RcVideoBeanBuilder setOutputWidth(int outputWidth) {
			this.outputWidth = outputWidth;
			return this;
		}

		/**
		 * Build RcVideoBean
		 * 
		 * @return {@link RcVideoBean}
		 * @throws Exception
		 */
		public RcVideoBean build() throws Exception {
			// inputFile must be exists
			File inputFile = new File(inputFileName);
			// A path that is missing or is a directory fails with FileNotFoundException.
			if (!inputFile.exists() || inputFile.isDirectory()) {
				throw new FileNotFoundException();
			}

			// audio file, if given, must exist
			if (audioFile != null && !audioFile.equals("")) {
				File audio = new File(audioFile);

				if (!audio.exists() || audio.isDirectory()) {
					throw new FileNotFoundException();
				}
			}

			File outFile = new File(outputFileName);
			// Creates an empty output file if none exists; the call returns false without throwing
			// when the file is already there. It throws IOException if the parent directory does
			// not exist, and a null outputFileName throws NullPointerException.
			outFile.createNewFile();

			// Sizes, angle, flips, fill mode and time strings are passed through without any
			// validation.
			return new RcVideoBean(inputFileName, outputFileName, audioFile,
					backgroudColor, angle, horizontalFlip, verticalFlip,
					filled, audioStartTime, startTime, duration, durationLong,
					inputHeight, inputWidth, outputHeight, outputWidth);
		}
	}

	/**
	 * Receives the value that native code passes to writeProcess, and is called on whatever thread
	 * makes that call.
	 */
	public static interface OnSaveProgressChangeListener {

		/** execute this method when process data is changed */
		public void onProgressChange(int process);
	}

}
