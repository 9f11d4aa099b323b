/*
 * Font catalogue entry that can be filled from another FontBean or from two remote record types,
 * NoCropInfo.Font and NewFontRes.NewFont. The two remote loaders fill only server-side fields and
 * derive name from the last segment of the download URL. Local fields such as filePath, status,
 * isDownload, lang and the font-type flags keep whatever they held before. Equality and hashing
 * use id alone, so two entries with the same id count as one in sets and list lookups.
 */
package com.nordetix.picflow.bean;

import com.nordetix.nocrop.protocol.buffer.NoCropInfo;
import com.nordetix.picflow.sticker.text.NewFontRes;

public class FontBean {

	private int id;
	private int version;
	private int size;
	private boolean isWatermarkFont;
	private boolean isTextFont;
	private int status;
	private long downloadTime;
	private String name;
	private String displayName;
	private String lang;
	private String downloadUrl;
	private String previewUrl;
	private boolean isDownload;
	private String filePath;
	private String md5;
	/**
	 * Copies all fifteen fields from font, making this entry a field-for-field duplicate; font
	 * must not be null.
	 */
	public void setFontBean(FontBean font){
		this.id = font.id;
		this.name = font.name;
		this.displayName = font.displayName;
		this.version = font.version;
		this.downloadUrl = font.downloadUrl;
		this.previewUrl = font.previewUrl;
		this.isWatermarkFont = font.isWatermarkFont;
		this.isTextFont = font.isTextFont;
		this.status = font.status;
		this.isDownload = font.isDownload;
		this.filePath = font.filePath;
		this.md5 = font.md5;
		this.size = font.size;
		this.downloadTime = font.downloadTime;
		this.lang = font.lang;
	}
	/**
	 * Version and size arrive as strings, and a value that is not an integer, such as "1.2" or
	 * null, falls back to 0 instead of throwing.
	 */
	public void setFontBean(NoCropInfo.Font font){
		this.id = font.getFid();
		try {
			this.version = Integer.parseInt(font.getVer());
		} catch (NumberFormatException e) {
			setVersion(0);
		}
		this.downloadUrl = font.getUrl();
		// For a URL ending in /fonts/a.ttf the name becomes a.ttf; a URL with no slash is kept
		// whole, since lastIndexOf gives -1 and the substring then starts at 0.
		this.name = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1); //字体的name
		this.displayName = font.getName();
		this.previewUrl = font.getPurl();
		this.md5 = font.getMd5();
		try {
			this.size = Integer.parseInt(font.getSize());
		} catch (NumberFormatException e) {
			this.size = 0;
		}
	}
	
	/**
	 * Same mapping as the NoCropInfo.Font loader, but version and size are read as numbers
	 * straight from the record's getters.
	 */
	public void setFontBean(NewFontRes.NewFont font){
		this.id = font.getFontId();
		try {
			this.version = font.getVersion();
		} catch (NumberFormatException e) {
			setVersion(0);
		}
		this.downloadUrl = font.getDownloadUrl();
		this.name = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1); //字体的name
		this.displayName = font.getName();
		this.previewUrl = font.getPreviewUrl();
		this.md5 = font.getMd5();
		try {
			this.size = font.getSize();
		} catch (NumberFormatException e) {
			this.size = 0;
		}
	}
	public void setNewFont(){

	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public int getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	public void setId(int id) {
		this.id = id;
	}
	public int getVersion() {
		return version;
	}
	public void setVersion(int version) {
		this.version = version;
	}
	public String getPreviewUrl() {
		return previewUrl;
	}
	public void setPreviewUrl(String previewUrl) {
		this.previewUrl = previewUrl;
	}
	public boolean isWatermarkFont() {
		return isWatermarkFont;
	}
	public void setWatermarkFont(boolean isWatermarkFont) {
		this.isWatermarkFont = isWatermarkFont;
	}
	public boolean isTextFont() {
		return isTextFont;
	}
	public void setTextFont(boolean isTextFont) {
		this.isTextFont = isTextFont;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public boolean isDownload() {
		return isDownload;
	}
	public void setDownload(boolean isDownload) {
		this.isDownload = isDownload;
	}
	
	
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public String getMd5() {
		return md5;
	}
	public void setMd5(String md5) {
		this.md5 = md5;
	}
	
	public long getDownloadTime() {
		return downloadTime;
	}

	public void setDownloadTime(long downloadTime) {
		this.downloadTime = downloadTime;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/**
	 * Only id is compared, so a newer version of the same font equals the older entry.
	 */
	@Override
	public boolean equals(Object o) {
		if(o != null && o instanceof FontBean){
			FontBean another = (FontBean) o;
			return id == another.id;
		}
		return false;
	}
	@Override
	public int hashCode() {
		return id;
	}
	
}
