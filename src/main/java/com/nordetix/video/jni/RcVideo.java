package com.nordetix.video.jni;

import android.util.Log;

public class RcVideo {
	
	static {
		// Libraries load in dependency order, so each one's shared-library dependencies are
		// already loaded when it loads; rc_video goes last because it links against all the
		// others.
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

	private String[] cmdStr;

	/**
	 * Return cmd line split into arguments, starting with "ffmpeg"
	 * @return cmd line | {"ffmpeg", "-i", "input.mp4", "output.mp4"}
	 */
	public String[] getCmdStr() {
		return cmdStr;
	}

	/** Set cmd line to convert to video; "ffmpeg" is prepended as first argument
	 * @param cmdStr cmd line | "-i input.mp4 output.mp4"
	 */
	public void setCmdStr(String cmdStr) {
		String delims = "[ ]+";
		// Splitting on runs of spaces keeps repeated spaces from producing empty arguments, but a
		// leading space still yields an empty first element.
		String[] options = cmdStr.split(delims);
		// One extra slot for the prepended "ffmpeg"; for "-i a.mp4 b.mp4" the result has 4
		// elements.
		String[] argv = new String[options.length + 1];
		// Native code receives an argv-style array, so slot 0 holds the program name and the real
		// options start at index 1.
		argv[0] = "ffmpeg";
		for (int i = 0; i < options.length; i++) {
			argv[i + 1] = options[i];
		}
		this.cmdStr = argv;
	}

	/**
	 * Called from native code with the current progress
	 */
	private static void writeProcess(int i) {
		Log.d("From JNI Process is ", "" + i);
	}

	/**
	 * Test JNI
	 */
	public native void cmdLine();
	
	/**
	 * Get ffmpeg version code
	 */
	public native int getVersion();
	
	
	public native int toAcc();
	/**
	 * This method call FFmpeg cmd line command
	 * <center><b>NOTICE:DON'T CALL THIS METHOD IN UI THREAD</b></center>
	 * @param cmd
	 * @return
	 */
	public native int createVideo(String cmd);
	
	/**
	 * Set JNI Environment to exc FFmpeg
	 */
	public native void setJNIEnv();
	/**
	 *  complex filter
	 */
	public native int audioFilter(String cmd);

	public native int getInt(int i);
	public native void cancel();
	public native int noCrop(String inputfile, String outputfile, int angel);
	public native int getRotation(String inputfile);
	public native int testFilter(String filepath, String audiopath,
			int filterType, int i, int k, int j, int width,
			int height, String saveFile);
}
