/*
 * Download progress message: a key naming the download, one of the STATUS_ codes, and either byte
 * progress or the finished file's path, depending on which constructor built it. The fields are
 * public and can be changed after construction.
 */
package com.nordetix.picflow.bean;

public class MDownInfo {

	public String downloadKey;
	public int downStatus;
	public static final int STATUS_DOWNING = 10000;
	public static final int STATUS_SUCCESS = 10001;
	public static final int STATUS_DOWN_FAIL = 10002;
	public static final int STATUS_TASK_ALREADY_DELETE = 10003;// 在下载过程中任务被删除
	public int progress;
	public int bytesWritten;
	public int totalSize ;
	public String filePath ;

	/**
	 * Full progress form; filePath stays null.
	 */
	public MDownInfo(String downloadKey, int downStatus, int progress,
			int bytesWritten, int totalSize) {
		super();
		this.downloadKey = downloadKey;
		this.downStatus = downStatus;
		this.progress = progress;
		this.bytesWritten = bytesWritten;
		this.totalSize = totalSize;
	}

	/**
	 * Status-only form: progress, bytesWritten and totalSize stay 0 and filePath stays null.
	 */
	public MDownInfo(String downloadKey, int downStatus) {
		super();
		this.downloadKey = downloadKey;
		this.downStatus = downStatus;
	}
	public MDownInfo(String downloadKey, int downStatus,String filePath) {
		super();
		this.downloadKey = downloadKey;
		this.downStatus = downStatus;
		this.filePath = filePath;
	}
}
