/*
 * Holds a list of MediaData items with a selected count; the count is set separately and nothing
 * here keeps it in step with the list.
 */
package com.nordetix.picflow.bean;

import com.nordetix.apps.bean.MediaData;

import java.util.List;

public class ImageDirBean  {
	private List<MediaData> mImages;
	private int selected_num;
	
	
	public List<MediaData> getImages() {
		return mImages;
	}
	public void setImages(List<MediaData> mImages) {
		this.mImages = mImages;
	}
	public int getSelected_num() {
		return selected_num;
	}
	public void setSelected_num(int selected_num) {
		this.selected_num = selected_num;
	}
	
	
}
