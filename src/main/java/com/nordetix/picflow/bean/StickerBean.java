/*
 * Record of one downloadable sticker: server fields (type, id, version, url, md5, size), local
 * state (status, paths, use flag) and two timestamps. setBean copies one record's values over
 * another's in place.
 */
package com.nordetix.picflow.bean;

public class StickerBean {
	/**
	 * Numeric fields start at -1 to mark them unset, so the default status of -1 matches none of
	 * the STATUS_ constants until it is set.
	 */
	private int typeId    = -1;
	private int id        = -1;
	private int version   = -1;
	private String url    = null;
	private String md5    = null;
	private int size      = 0;
	private int status    = -1;
	private String path   = null;
	private String thumbnailsPath = null;
	private boolean isUse = false;
	/**
	 * Both timestamps default to 0 and are stored as given; nothing in this class fills them or
	 * fixes their unit.
	 */
	private long downloadTime ;
	private long updateTime ;

	/**
	 * 下载状态
	 * 0 从来没有下载
	 * 1 正在下载
	 * 2 下载好了
	 */
	public static final int STATUS_NEW = 0;
	public static final int STATUS_DOWNLOADING = 1;
	public static final int STATUS_DOWNLOADED = 2;
	
	public StickerBean() {
		super();
	}

	public int getTypeId() {
		return typeId;
	}

	public int getId() {
		return id;
	}
	
	public int getVersion() {
		return version;
	}

	public String getUrl() {
		return url;
	}

	public String getMd5() {
		return md5;
	}

	public int getSize() {
		return size;
	}
	
	public int getStatus() {
		return status;
	}

	public String getPath() {
		return path;
	}
	
	public String getThumbnailsPath() {
		return thumbnailsPath;
	}
	
	public boolean isUsed() {
		return isUse;
	}
	
	public long getDownloadTime() {
		return downloadTime;
	}

	public long getUpdateTime() {
		return updateTime;
	}
	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	public void setVersion(int version) {
		this.version = version;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public void setSize(int size) {
		this.size = size;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}

	public void setPath(String path) {
		this.path = path;
	}
	
	public void setThumbnailsPath(String path) {
		this.thumbnailsPath = path;
	}
	
	public void setUse(boolean isUse) {
		this.isUse = isUse;
	}

	public void setDownloadTime(long downloadTime) {
		this.downloadTime = downloadTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	/**
	 * Copies every field from bean except thumbnailsPath, which keeps this object's current value;
	 * a null bean throws NullPointerException at the first getter.
	 */
	public void setBean( StickerBean bean ) {
		setId(bean.getId());
		setSize(bean.getSize());
		setStatus(bean.getStatus());
		setTypeId(bean.getTypeId());
		setVersion(bean.getVersion());
		setUrl(bean.getUrl());
		setMd5(bean.getMd5());
		setPath(bean.getPath());
		setUse(bean.isUsed());
		setDownloadTime(bean.getDownloadTime());
		setUpdateTime(bean.getUpdateTime());
	}
}
