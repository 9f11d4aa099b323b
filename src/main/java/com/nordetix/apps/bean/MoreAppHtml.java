/*
 * Immutable pair of a download address and a file length; the more-apps page loads that address
 * when one is kept.
 */
package com.nordetix.apps.bean;

public class MoreAppHtml {
	private final String downloadUrl;
	private final long fileLength;

	public MoreAppHtml(String downloadUrl, long fileLength) {
		this.downloadUrl = downloadUrl;
		this.fileLength = fileLength;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public long getFileLength() {
		return fileLength;
	}
}
