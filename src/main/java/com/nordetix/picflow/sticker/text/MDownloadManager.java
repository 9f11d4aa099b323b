/*
 * Runs file downloads with an AsyncHttpClient and reports progress, success and failure as
 * messages to the Handler given at construction, all using the same what code. addRequest prepares
 * the target file, starts a GET, and stores the request handle and path under a random UUID key.
 * ResponseHandler tags every message with that key. An entry stays in the task map after its
 * download ends until removeRequest cancels it and deletes the file, or removeKey drops it and
 * returns the path.
 */
package com.nordetix.picflow.sticker.text;

import android.os.Handler;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.nordetix.picflow.bean.MDownInfo;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

import org.apache.http.Header;

public class MDownloadManager {

	private AsyncHttpClient mClient;

	class Value {
		RequestHandle requestHandle;
		String filepath;

		public Value(RequestHandle requestHandle, String filepath) {
			this.requestHandle = requestHandle;
			this.filepath = filepath;
		}
	}

	/**
	 * Maps each download key to its request handle and target path.
	 */
	private HashMap<String, Value> tasks;
	private Handler mHandler;
	private int msgWhat;


	public  MDownloadManager(Handler handler, int what) {
		mHandler = handler;
		msgWhat = what;
		mClient = new AsyncHttpClient();
		tasks = new HashMap<String, MDownloadManager.Value>();
	}


	/**
	 * Starts a download into the given file.
	 * 
	 * @param downloadUrl
	 *            the download address
	 * @return the key of the download, or null if the file can't be created
	 */
	public String addRequest(String downloadUrl,String filePath) {

		File file = new File(filePath);
		// Creates any missing parent directories so that createNewFile below can succeed.
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}

		try {
			// If the file already exists, createNewFile returns false without throwing, so that
			// case still goes on to start the download.
			file.createNewFile();
		} catch (IOException e) {
			return null;
		}

		String key = createDownloadId().toString();
		RequestHandle requestHandle = mClient.get(downloadUrl,
				new ResponseHandler(file, key));
		// Stored after the request starts; the handle is what removeRequest and removeAllTask use
		// to cancel it.
		tasks.put(key, new Value(requestHandle,filePath));
		return key;
	}

	public boolean removeRequest(String key) {
		Value v = tasks.remove(key);
		if (v == null) {
			return false;
		} else {
			// Cancels with interruption allowed, then deletes the partial file on a background
			// thread.
			v.requestHandle.cancel(true);
			delete(new File(v.filepath));
			return true;
		}

	}

	public void  removeAllTask() {
		Iterator<String> itor = tasks.keySet().iterator();
		while(itor.hasNext()) {
			String key = itor.next();
			Value v = tasks.get(key);
			if (v != null) {
				v.requestHandle.cancel(true);
				delete(new File(v.filepath));
			}
			
			// Removing through the iterator avoids a ConcurrentModificationException while walking
			// the key set.
			itor.remove();
		}
		
		
	}
	
	public void delete(final File file) {
		// Deletion runs on a new thread, so the caller does not wait on file I/O.
		Thread thread = new Thread() {
			@Override
			public void run() {
				file.delete();
			};
		};
		thread.start();
	}


	public boolean hasTask() {
		return !tasks.isEmpty();
	}


	private UUID createDownloadId() {
		return UUID.randomUUID();
	}

	public boolean containsKey(String key) {
		return tasks.containsKey(key);
	}

	/**
	 * Unlike removeRequest, this neither cancels nor deletes anything; it forgets the entry and
	 * returns its path, or null for an unknown key.
	 */
	public String removeKey(String key) {
		Value value = tasks.remove(key);
		return value == null ? null : value.filepath;
	}

	private class ResponseHandler extends FileAsyncHttpResponseHandler {

		private String key;

		public ResponseHandler(File file, String key) {
			super(file);
			this.key = key;
		}

		@Override
		public void onProgress(int bytesWritten, int totalSize) {
			// Counted in long, e.g. 512 of 2048 bytes gives 25; an unknown total gives 0.
			int progress = totalSize > 0 ? (int) ((bytesWritten * 100L) / totalSize) : 0;
			// Messages go through the Handler, so the receiver runs on that Handler's thread, not
			// on the client's callback thread.
			mHandler.sendMessage(mHandler.obtainMessage(msgWhat, new MDownInfo(key,
					MDownInfo.STATUS_DOWNING, progress, bytesWritten, totalSize)));
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, File file) {
			// Codes sent: STATUS_DOWNING progress, STATUS_SUCCESS with file path, STATUS_DOWN_FAIL failure.
			mHandler.sendMessage(mHandler.obtainMessage(msgWhat, new MDownInfo(key,
					MDownInfo.STATUS_DOWN_FAIL)));
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, File file) {
			mHandler.sendMessage(mHandler.obtainMessage(msgWhat, new MDownInfo(key,
					MDownInfo.STATUS_SUCCESS, file.getAbsolutePath())));
		}

	}
}
