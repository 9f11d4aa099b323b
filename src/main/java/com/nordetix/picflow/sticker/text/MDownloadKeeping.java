/*
 * Keeps each item's download mode, progress and list position in one process-wide map keyed by
 * item id. Callers register an item with updatePosition first. updateItemStatus then changes the
 * item's mode and progress and passes its stored position to the callback, so the matching row can
 * be refreshed. clearItemStatus drops every entry.
 */
package com.nordetix.picflow.sticker.text;

import java.util.HashMap;

public class MDownloadKeeping {

	public enum DownMode {
		UNDOWN, DOWNING, DOWNOK, DOWNFAIL // not load,loading,download
											// success,download
											// fail
	}

	public interface MDownloadKeepCallback {
		void updateItemStatusCallback(String id, int position);
	}

	/**
	 * Entries are created only by updatePosition and removed only by clearItemStatus.
	 */
	private HashMap<String, ItemStatus> itemStatus = new HashMap<String, ItemStatus>();

	private static MDownloadKeeping mDownloadKeeping;

	private MDownloadKeeping() {
	}

	/**
	 * Updates the mode and progress of a known item and notifies the callback.
	 * 
	 * @param key
	 *            : item id
	 * @param value
	 *            : DownloadKeeping.DownMode:0-not load;1-loading;2-download
	 *            success;3-download fail
	 */
	public void updateItemStatus(String key, DownMode value, int progress,
			MDownloadKeepCallback callback) {
		ItemStatus itemStatus = getByKey(key);
		// Unknown ids are ignored and the callback is not called, so an item must be registered
		// through updatePosition before its status can change.
		if (itemStatus != null) {
			itemStatus.mode = value;
			itemStatus.progress = progress;
			if (null != callback) {
				callback.updateItemStatusCallback(key, itemStatus.position);
			}
		}
	}

	public void updatePosition(String key, int pos) {
		ItemStatus itemStatus = getByKey(key);
		if (itemStatus != null) {
			itemStatus.position = pos;
		} else {
			// A new entry starts as UNDOWN with progress 0 at the given position.
			itemStatus = new ItemStatus(pos);
			this.itemStatus.put(key, itemStatus);
		}

	}

	public ItemStatus getByKey(String key) {
		return this.itemStatus.get(key);
	}

	public void clearItemStatus() {
		itemStatus.clear();
	}

	public static MDownloadKeeping getInstance() {
		if (null == mDownloadKeeping) {
			mDownloadKeeping = new MDownloadKeeping();
		}

		return mDownloadKeeping;
	}

	public class ItemStatus {
		public DownMode mode = DownMode.UNDOWN;
		public int progress = 0;
		public int position = 0;

		public ItemStatus(int position) {
			this.position = position;
		}

		/**
		 * This constructor leaves position at 0.
		 */
		public ItemStatus(DownMode mode, int progress) {
			this.mode = mode;
			this.progress = progress;
		}
	}
}
