/*
 * Per-photo edit state: chosen filter and its position, fit mode, flip toggles, source and
 * thumbnail bitmaps, a gesture matrix helper and three sticker lists. clone builds an independent
 * copy with its own bitmap and sticker copies, while recycle frees both bitmaps. isInitBitmap is
 * the only flag read and written under the bean's lock.
 */
package com.nordetix.picflow.bean;

import android.graphics.Bitmap;

import com.nordetix.filter.opengl.Filter;
import com.nordetix.picflow.sticker.StickerView;
import com.nordetix.picflow.util.MatrixImageGestureOperationHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ImageEditBean implements Serializable, Cloneable {
	private boolean isEdit;
	/**
	 * A new bean counts as filtered until setFiltered(false) is called.
	 */
	private boolean isFilter = true;
	private Filter mFilter;
	private int filterPosition = 0;
	private int fit = 0; // image fit layout value
	private String imagePath;
	private Bitmap thumbnail, srcBitmap;
	private boolean isImageHorizontalReverse = false;
	private boolean isImageVerticalReverse = false;
	private boolean isInitBitmap;
	private MatrixImageGestureOperationHelper mMatrixHelper;
	private List<StickerView.ViewImage> textStickerList = new ArrayList<StickerView.ViewImage>();
	private List<StickerView.ViewImage> tempStickerList = new ArrayList<StickerView.ViewImage>();
	private List<StickerView.ViewImage> tempRemoveStickerList = new ArrayList<StickerView.ViewImage>();
	
	
	public boolean isEdit() {
		return isEdit;
	}

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}

	public boolean isFiltered() {
        return isFilter;
    }

    public void setFiltered(boolean isFilter) {
        this.isFilter = isFilter;
    }

    public Filter getFilter() {
        return mFilter;
    }

    public void setFilter(Filter mFilter) {
        this.mFilter = mFilter;
    }

    public int getFilterPosition() {
        return filterPosition;
    }

    public void setFilterPosition(int filterPosition) {
        this.filterPosition = filterPosition;
    }
    
    /**
     * Getter and setter both lock this bean, so a flag set on one thread is seen by the next read
     * on another.
     */
    public synchronized boolean isInitBitmap() {
		return isInitBitmap;
	}

	public synchronized void setInitBitmap(boolean isInitBitmap) {
		this.isInitBitmap = isInitBitmap;
	}

	public Bitmap getSrcBitmap() {
		return srcBitmap;
	}

	public void setSrcBitmap(Bitmap bmp) {
		WeakReference<Bitmap> reference = new WeakReference<Bitmap>(bmp);
		srcBitmap = reference.get();
	
	}

	public int getFit() {
		return fit;
	}

	public void setFit(int fit) {
		this.fit = fit;
	}
	

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public Bitmap getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(Bitmap bmp) {
		this.thumbnail = bmp;
	}

	public boolean isImageHorizontalReverse() {
		return isImageHorizontalReverse;
	}

	/**
	 * Toggles instead of setting, so two calls return the image to unflipped; the vertical setter
	 * below works the same way.
	 */
	public void setImageHorizontalReverse() {
		this.isImageHorizontalReverse = !isImageHorizontalReverse;
	}
	
	public boolean isImageVerticalReverse() {
		return isImageVerticalReverse;
	}

	public void setImageVerticalReverse() {
		this.isImageVerticalReverse = !isImageVerticalReverse;
	}

	public MatrixImageGestureOperationHelper getMatrixHelper() {
		return mMatrixHelper;
	}

	public void setMatrixHelper(
			MatrixImageGestureOperationHelper mMatrixHelper) {
		this.mMatrixHelper = mMatrixHelper;
	}
	
	public List<StickerView.ViewImage> getTextStickerList() {
		return textStickerList;
	}

	public void setTextStickerList(List<StickerView.ViewImage> textStickerList) {
		this.textStickerList = textStickerList;
	}

	public List<StickerView.ViewImage> getTempStickerList() {
		return tempStickerList;
	}

	public void setTempStickerList(List<StickerView.ViewImage> tempStickerList) {
		this.tempStickerList = tempStickerList;
	}

	public List<StickerView.ViewImage> getTempRemoveStickerList() {
		return tempRemoveStickerList;
	}

	public void setTempRemoveStickerList(List<StickerView.ViewImage> tempRemoveStickerList) {
		this.tempRemoveStickerList = tempRemoveStickerList;
	}

	/**
	 * Deep-copies obj by writing it through Java serialization into memory and reading it back;
	 * every object it reaches must be Serializable, or writeObject throws
	 * NotSerializableException.
	 */
	public Object cloneObject(Object obj) throws Exception{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(out);
		oos.writeObject(obj);
		ByteArrayInputStream bais = new ByteArrayInputStream(out.toByteArray());
		ObjectInputStream ois = new ObjectInputStream(bais);
		return ois.readObject();
	}
	@Override
	public ImageEditBean clone() throws CloneNotSupportedException {
		// Built field by field rather than through super.clone(), so the copy starts with fresh,
		// empty sticker lists instead of sharing this bean's lists.
		ImageEditBean bean = new ImageEditBean();
		bean.fit = fit;
		bean.imagePath = imagePath;
		bean.isFilter = isFilter;
		// The Filter object itself is shared between the original and the copy.
		bean.mFilter = mFilter;
		bean.filterPosition = filterPosition;
		bean.isEdit = isEdit;
		bean.isImageHorizontalReverse = isImageHorizontalReverse;
		bean.isImageVerticalReverse = isImageVerticalReverse;
		bean.isInitBitmap = isInitBitmap;
		// Each sticker is copied, so moving it on one photo leaves the other. The temp lists hold
		// an open edit's pending changes and stay empty in the copy.
		for (StickerView.ViewImage image : textStickerList) {
			bean.textStickerList.add(image.copy());
		}
		if (thumbnail != null) {
			// Copies keep the source pixel config and are immutable because the mutable flag is
			// false; recycling one bean then leaves the other's bitmaps intact.
			bean.setThumbnail(thumbnail.copy(thumbnail.getConfig(), false));
		}
		if(srcBitmap != null){
			bean.setSrcBitmap(srcBitmap.copy(srcBitmap.getConfig(), false));
			// The matrix helper is cloned against the new bean only when a source bitmap exists;
			// without one the copy's helper stays null.
			bean.mMatrixHelper = mMatrixHelper.clone(bean);
		}
		
		return bean;
	}
	
	
	/**
	 * Frees both bitmaps' pixel memory and nulls the fields, so later getters return null and a
	 * clone made afterwards carries no bitmaps.
	 */
	public void recycle(){
		if(srcBitmap != null){
			
			srcBitmap.recycle();
			srcBitmap = null;
		}
		if(thumbnail != null){
			thumbnail.recycle();
			thumbnail = null;
			
		}
	}


}
