/*
 * Shows the fonts offered by WebFontManager that are not yet downloaded in a grid, and lets the
 * user download or cancel each one. request() asks WebFontManager for the list, and the
 * ReqFontInterface callbacks pass it to loadData on the UI thread, which fills the adapter. A
 * download click checks space and marks the row DOWNING in MDownloadKeeping. downFont then posts
 * to mHandler: either a DownTask is registered with MDownloadManager, or an already-stored font is
 * finished at once. Progress and results return to mHandler keyed by download key and are looked
 * up in downValues. Row state lives in MDownloadKeeping, keyed by the font id as a string, and
 * each status update calls back into refreshView with the row position.
 */
package com.nordetix.picflow.sticker.text;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.nordetix.picflow.R;
import com.nordetix.picflow.bean.FontBean;
import com.nordetix.picflow.bean.MDownInfo;
import com.nordetix.picflow.constants.Constants;
import com.nordetix.picflow.db.DatabaseHelper;
import com.nordetix.picflow.util.ImageLoaderHelper;
import com.nordetix.picflow.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FontUnDownloadFragment extends WatermarkGalleryFragment implements ReqFontInterface {
	/**
	 * Click types passed to ClickListener; they pick the branch in click().
	 */
	private static final int DOWNLOAD=0;
	private static final int CANCEL=1;

	/**
	 * mHandler message codes. HANDLER_DOWN_ING carries an MDownInfo, HANDLER_DOWN_ENOSPC carries
	 * nothing, and the others carry a DownTask.
	 */
	private static final int HANDLER_DOWN_START = 0;
	private static final int HANDLER_DOWN_ING = 1;
	private static final int HANDLER_DOWN_OVER = 2;
	private static final int HANDLER_DOWN_FAIL = 3;
	private static final int HANDLER_DOWN_CANCEL = 4;
	private static final int HANDLER_DOWN_ENOSPC = 5;

	private GridView mGridView;
	private FontUnDownloadAdapter mAdapter;
	private ArrayList<FontBean> mList = new ArrayList<FontBean>();

	/**
	 * Maps the key returned by MDownloadManager.addRequest to its DownTask. startDown adds
	 * entries, DownTask.remove drops them, and removeAllDownTask clears the whole map.
	 */
	private Map<String, DownTask> downValues = new HashMap<String, FontUnDownloadFragment.DownTask>();
	private MDownloadManager mDownloadManager;

	/**
	 * isOnCreate makes onActivityCreated request only once per instance, because the instance is
	 * retained. The two show flags let onCreateView restore whichever notice layout was visible.
	 */
	private boolean isOnCreate = false;
	private boolean isShowLoadNoNew = false;
	private boolean isShowLoadFail = false;

	private ProgressDialogController mProgressDialogController = new ProgressDialogController();

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case HANDLER_DOWN_START:
				DownTask downTask = (DownTask)msg.obj;
				downTask.startDown();
				break;
			case HANDLER_DOWN_ING:
				MDownInfo downInfo = (MDownInfo)msg.obj;
				// task is null when the key is no longer in downValues, for example after
				// removeAllDownTask cleared it.
				DownTask task = downValues.get(downInfo.downloadKey);
				switch(downInfo.downStatus){
				// 下载中
				case MDownInfo.STATUS_DOWNING:
					// Progress is forwarded only while the manager still tracks the key and a task
					// exists, so late progress cannot turn a cancelled row back to DOWNING.
					if(mDownloadManager.containsKey(downInfo.downloadKey) && task != null){
						int progress = downInfo.progress;
						String key = String.valueOf(task.fontBean.getId());
			            MDownloadKeeping.getInstance().updateItemStatus(key, MDownloadKeeping.DownMode.DOWNING, progress,downloadKeepCallback);
					}
					break;
				// 下载结束
				case MDownInfo.STATUS_SUCCESS:
					// When removeKey yields no path, the finished file is deleted rather than
					// verified or registered.
					String filePath = mDownloadManager.removeKey(downInfo.downloadKey);
					if(filePath == null){
						mDownloadManager.delete(new File(downInfo.filePath));
					} else{
						if(task != null){
							// A file whose MD5 does not match is handled as a failed download with
							// a prompt.
							boolean status = downFontSuccess(task.fontBean, downInfo);
							if(status){
								downOver(task);
							}else{
								downFail(task, true);
							}
						}
					}
					break;
				// 下载出错
				case MDownInfo.STATUS_DOWN_FAIL:
					// The key is dropped from the manager before the row is reset, so later
					// messages for it skip the DOWNING branch.
					mDownloadManager.removeKey(downInfo.downloadKey);
					if(task != null) downFail(task, true);
					break;
				}
				break;
			case HANDLER_DOWN_OVER:
				downTask = (DownTask)msg.obj;
				downOver(downTask);
				break;
			case HANDLER_DOWN_FAIL:
				downTask = (DownTask)msg.obj;
				downFail(downTask, true);
				break;
			case HANDLER_DOWN_CANCEL:
				downTask = (DownTask)msg.obj;
				downFail(downTask, false);
				break;
			case HANDLER_DOWN_ENOSPC:
				ToastUtil.showToast(getActivity(), R.string.enospc);
				break;
			}
		};
	};

	/**
	 * Hashes the file at downInfo.filePath and compares it with the bean's expected MD5. On a
	 * match it marks the bean downloaded now with status 0, stores the path and adds it to
	 * LocalFontManager. On a mismatch it returns false and leaves the bean unchanged.
	 */
	private boolean downFontSuccess(FontBean fontBean, MDownInfo downInfo) {

		boolean status = false;
		String md5 = Md5Util.getFileMD5(downInfo.filePath);
		if(fontBean.getMd5().equals(md5)){
			fontBean.setDownload(true);
			fontBean.setDownloadTime(System.currentTimeMillis());
			fontBean.setTextFont(true);
			fontBean.setStatus(0);
			fontBean.setFilePath(downInfo.filePath);
			LocalFontManager.instance().addFont(fontBean);
			status = true;
		}
		return status;
	}
	
	/**
	 * Drops the task from downValues, then sets the row to DOWNOK at 100 so refreshView shows the
	 * ok button. Last, it hands the font to the host, which is cast to FontActivity.
	 */
	private void downOver(DownTask downTask) {
		downTask.remove();

		String key = String.valueOf(downTask.fontBean.getId());
		MDownloadKeeping.getInstance().updateItemStatus(key, MDownloadKeeping.DownMode.DOWNOK, 100,downloadKeepCallback);
		//通知FontActivity
		((FontActivity)mActivity).addFontAlreadyDown(downTask.fontBean);
	}
 
	/**
	 * Resets the row to DOWNFAIL with progress 0, which both getView and refreshView draw like
	 * UNDOWN, so the download button shows again. showPrompt is false only for a user cancel,
	 * which therefore gets no toast.
	 */
	protected void downFail(DownTask downTask, boolean showPrompt) {
		
		downTask.remove();
		String key = String.valueOf(downTask.fontBean.getId());
	    MDownloadKeeping.getInstance().updateItemStatus(key, MDownloadKeeping.DownMode.DOWNFAIL, 0,downloadKeepCallback);
	    
	    if(showPrompt) Toast.makeText(mActivity, getResources().getString(R.string.font_already_no_new_prompt), Toast.LENGTH_SHORT).show();

	}

	public boolean hasDownTask() {
		return mDownloadManager.hasTask();
	}

	/**
	 * Registers in FontActivity slot 0 and as a WebFontManager listener so request callbacks reach
	 * this fragment; onDetach removes the listener.
	 */
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		((FontActivity)mActivity).addFragment(0, this);
		WebFontManager.instance().addFontInterface(this);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps mDownloadManager, mAdapter and downValues across
		// configuration changes, so running downloads keep reporting to the same handler.
		setRetainInstance(true);
		isOnCreate = true;
		mDownloadManager = new MDownloadManager(mHandler, 1);
		mAdapter = new FontUnDownloadAdapter();

	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View fragView = inflater.inflate(R.layout.fragment_font_undownload,
				container, false);
		initLoadFailView(fragView);
		initLoadNoNewView(fragView);
		TextView textView = (TextView)loadNoNewLayout.findViewById(R.id.text);
		//字体加载没有可以显示的字体
		textView.setText(getString(R.string.store_no_new_watermark));
		// Restores the notice layouts from the flags, because this view is rebuilt while the
		// fields survive.
		if(isShowLoadFail)loadFailLayout.setVisibility(View.VISIBLE);
		if(isShowLoadNoNew)loadNoNewLayout.setVisibility(View.VISIBLE);
		mGridView = (GridView) fragView.findViewById(R.id.listview_font_undownload);
		mGridView.setAdapter(mAdapter);
		// Previews keep loading during a normal scroll but pause during a fling.
		mGridView.setOnScrollListener(new PauseOnScrollListener(
				ImageLoaderHelper.getInstance().getImageLoader(), false, true));

		return fragView;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Only the first onActivityCreated after onCreate starts a request; later view rebuilds
		// reuse the loaded list.
		if (isOnCreate) {
			request();
			isOnCreate = false;
		}
	}

	public void onDetach() {
		super.onDetach();
		WebFontManager.instance().removeFontInterface(this);
	}

	// 网络请求数据
	private void request() {
		// The progress dialog opens first, and one of the three callbacks closes it. Without a
		// network reqFontFail runs directly, which shows the failure layout.
		mProgressDialogController.createDialog(mActivity, true);
		if (checkNet()) {
			 WebFontManager.instance().request();
		} else {
			reqFontFail();
		}

	}

	/**
	 * The list and the dialog are both handled through runOnUiThread, so this callback can arrive
	 * on any thread.
	 */
	@Override
	public void reqFontSuccess(ArrayList<FontBean> list) {
		loadData(list);
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mProgressDialogController.destroyDialog();
			}
		});
	}

	@Override
	public void reqFontFail() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The flag is set before the layout so a rebuilt view also shows the failure
				// notice.
				isShowLoadFail = true;
				loadFailLayout.setVisibility(View.VISIBLE);
				mProgressDialogController.destroyDialog();
			}
		});
	}

	@Override
	public void reqFontCancel(ArrayList<FontBean> list) {
		// A cancelled request still shows whatever list it delivered.
		loadData(list);
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mProgressDialogController.destroyDialog();
			}
		});
	}

	@Override
	protected void reLoad() {
		// Retries with the same path as the first load, dialog included.
		request();
	}

	/**
	 * Always hides the failure layout. A null or empty list shows the no-new notice and leaves the
	 * adapter's previous list in place; otherwise setList replaces mList by reference.
	 */
	private void loadData(final ArrayList<FontBean> list) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 请求成功隐藏Fail
				isShowLoadFail = false;
				loadFailLayout.setVisibility(View.GONE);
				//判断list是否为空
				if(list==null||list.size()==0){
					isShowLoadNoNew=true;
					loadNoNewLayout.setVisibility(View.VISIBLE);
				}else{
					isShowLoadNoNew = false;
					loadNoNewLayout.setVisibility(View.GONE);
					mAdapter.setList(list);
				}
			}
		});

	}

	 /**
	  * Linear scan of downValues for a task whose font id matches; it returns null when none is
	  * registered.
	  */
	 private DownTask getDownTaskById(int id){
    	Iterator<String> it = downValues.keySet().iterator();
    	DownTask downTask = null;
    	while(it.hasNext()){
    		String downKey = it.next();
    		DownTask task = downValues.get(downKey);
    		if(task.fontBean.getId() == id){
    			downTask = task;
    			break;
    		}
    	}
    	return downTask;
    }

	/**
	 * Redraws one cell only if index lies between the first and last visible positions, using the
	 * same state mapping as getView. Example: first 4, last 11 and index 7 updates child 3, while
	 * index 2 or 12 is skipped.
	 */
	private void refreshView(int index) {
		int visiblePosfirst = mGridView.getFirstVisiblePosition();
		int visiblePosLast = mGridView.getLastVisiblePosition();
		System.out.println("visiblePosfirst:" + visiblePosfirst
				+ ",visiblePosLast:" + visiblePosLast + ",index:" + index);
		if (index - visiblePosLast <= 0) {
			if (index - visiblePosfirst >= 0) {
				View view = mGridView.getChildAt((index - visiblePosfirst));
				ViewHolder holder = (ViewHolder) view.getTag();

				// index must be a valid position in mList, as recorded by updatePosition in
				// getView.
				String key = String.valueOf(mList.get(index).getId());
				MDownloadKeeping.ItemStatus item = MDownloadKeeping
						.getInstance().getByKey(key);

				if (item == null || item.mode == MDownloadKeeping.DownMode.UNDOWN
						|| item.mode == MDownloadKeeping.DownMode.DOWNFAIL) {

					holder.download.setVisibility(View.VISIBLE);
					holder.cancel.setVisibility(View.GONE);
					holder.ok.setVisibility(View.GONE);
					holder.progressBar.setVisibility(View.GONE);

				} else if (item.mode == MDownloadKeeping.DownMode.DOWNING) {

					holder.download.setVisibility(View.GONE);
					holder.cancel.setVisibility(View.VISIBLE);
					holder.ok.setVisibility(View.GONE);
					holder.progressBar.setVisibility(View.VISIBLE);
					holder.progressBar.setProgress(item.progress);

				} else if (item.mode == MDownloadKeeping.DownMode.DOWNOK) {

					holder.download.setVisibility(View.GONE);
					holder.cancel.setVisibility(View.GONE);
					holder.ok.setVisibility(View.VISIBLE);
					holder.progressBar.setVisibility(View.GONE);
				}
			}
		}

	}

	/**
	 * 用戶主動取消下載
	 * */
	public void cancelAllDownTask(){
		
		// After confirmation, every request is removed from the manager first, then rows and the
		// task map are reset; the negative button does nothing.
		String msg = getString(R.string.font_cancel_down_dialog_msg);
		String pos = getString(R.string.dialog_sure);
		String neg = getString(R.string.dialog_cancel);
		AlertDialog dialog = new AlertDialog.Builder(mActivity)
		.setMessage(msg)
		.setPositiveButton(pos, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mDownloadManager.removeAllTask(); 
				removeAllDownTask();
			}
		}).setNegativeButton(neg, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		}).create();
		dialog.show();
	}
	
	/**
	 * Only rows still DOWNING are set back to UNDOWN, so finished or failed rows keep their state.
	 * Clearing the map afterwards makes later results for these keys find no task.
	 */
	private void removeAllDownTask() {
		Iterator<String> itor = downValues.keySet().iterator();
		while (itor.hasNext()) {
			String downKey = itor.next();
			DownTask downTask = downValues.get(downKey);

			String key = String.valueOf(downTask.fontBean.getId());
			MDownloadKeeping.ItemStatus item = MDownloadKeeping.getInstance()
					.getByKey(key);
			if (item != null && item.mode == MDownloadKeeping.DownMode.DOWNING) { //if正在下载的任务就删除
				MDownloadKeeping.getInstance().updateItemStatus(key,MDownloadKeeping.DownMode.UNDOWN, 0,downloadKeepCallback);
			}
		}
		downValues.clear();
	}
	 
	/**
	 * Resets the font's row to UNDOWN even when it is already listed. It appends the font only if
	 * mList does not already contain an equal bean, and then hides the no-new notice.
	 */
	public void addFontBean(FontBean fontBean){
		 String key = String.valueOf(fontBean.getId());
		 MDownloadKeeping.getInstance().updateItemStatus(key, MDownloadKeeping.DownMode.UNDOWN, 0,downloadKeepCallback);

		 if(!mList.contains(fontBean)){
			 mList.add(fontBean);
			 mAdapter.notifyDataSetChanged();
			 //处于提示显示的状态，就不显示提示
			 isShowLoadNoNew=false;
			 loadNoNewLayout.setVisibility(View.GONE);
		 }
	 }
	  
	// 对内部类的部分属性调用进行简化
	private static class ViewHolder {
		/**
		 * Views looked up once per inflated cell and reused through the view tag.
		 */
		ImageView fontImg;
		ImageButton download;
		ImageButton cancel;
		ImageButton ok;
		ProgressBar progressBar;
	}

	// 监听类
	private class ClickListener implements View.OnClickListener, DialogInterface.OnClickListener{

		/**
		 * One listener type serves both view clicks and dialog buttons; both route to click(type).
		 */
		private FontBean fontBean;
		private int type;

		public ClickListener(int type, FontBean fontBean){
			this.type = type;
			this.fontBean = fontBean;
		}

		public void onClick(View view) {
			click(type);
		}

		public void onClick(DialogInterface dialog, int which) {
			click(type);
		}

		private void click(int type) {
			 
			switch(type) {
			
			case DOWNLOAD:
			{
				// 下载
				if (checkNet()) {
					// If free space is below the font size, only the no-space toast is posted and
					// the row is unchanged; for example, 4,000,000 available against a size of
					// 5,000,000.
					long available = SystemUtil.getAvailableSdSize();
					if( available < fontBean.getSize()) {
						mHandler.sendEmptyMessage(HANDLER_DOWN_ENOSPC);
						return;
					}
					String key = String.valueOf(fontBean.getId());
					// Marks the row DOWNING before any task exists, so the cancel button and
					// progress bar appear at once.
					MDownloadKeeping.getInstance().updateItemStatus(key, MDownloadKeeping.DownMode.DOWNING, 0,downloadKeepCallback);

					downFont();
				}
			}
			break;
			case CANCEL:
			{
				String msg = getString(R.string.font_cancel_down_dialog_msg);
				String pos = getString(R.string.dialog_sure);
				String neg = getString(R.string.dialog_cancel);
				AlertDialog dialog = new AlertDialog.Builder(mActivity)
				.setMessage(msg)
				.setPositiveButton(pos, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The task may be null if startDown has not run yet or the download
						// already ended, and then nothing happens.
						DownTask downTask = getDownTaskById(fontBean.getId());
						if(downTask != null) downTask.cancel();

					}
				}).setNegativeButton(neg, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
					}
				}).create();
				dialog.show();
			}
			break;
			}
			 
		}
		//下载字体
		private void downFont(){
			//判断本地数据库是否有该字体 数据库有该字体就不需要下载了
			DownTask downTask = new DownTask(fontBean);
			// A size of zero or less fails through the handler without registering the task, which
			// leaves the row DOWNFAIL with a toast.
			if (fontBean.getSize() <= 0) {
				mHandler.sendMessage(mHandler.obtainMessage(HANDLER_DOWN_FAIL, downTask));
			}else{
				// If the database already holds this font, its stored record is updated and added
				// locally. The task is then completed through HANDLER_DOWN_OVER with no network
				// download.
				FontBean tempFontBean = DatabaseHelper.getInstance(mActivity).getFontById(fontBean.getId());
				if(tempFontBean==null){
					mHandler.sendMessage(mHandler.obtainMessage(HANDLER_DOWN_START, downTask)); 
				}else{ 
					//替换修改相关参数，加入本地Manager中
					tempFontBean.setTextFont(true);
					tempFontBean.setDisplayName(fontBean.getDisplayName());
					tempFontBean.setStatus(0);
					tempFontBean.setDownload(true);
					tempFontBean.setDownloadTime(System.currentTimeMillis());
					LocalFontManager.instance().addFont(tempFontBean);
					//重新设置下载逻辑，而非下载
					mHandler.sendMessage(mHandler.obtainMessage(HANDLER_DOWN_OVER, downTask));
				}
			}
		}
	}

	/**
	 * Reads the outer mList directly, so addFontBean's changes show after notifyDataSetChanged.
	 */
	private class FontUnDownloadAdapter extends BaseAdapter {

		// 外接动态刷新
		public void setList(ArrayList<FontBean> list) {
			// A null list is ignored and the current list is kept.
			if (list != null) {
				mList = list;
				notifyDataSetChanged();
			}

		}

		public int getCount() {
			return mList.size();
		}

		public Object getItem(int position) {
			return mList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mActivity).inflate(
						R.layout.listview_font_undownload_item, parent, false);
				holder.fontImg = (ImageView) convertView
						.findViewById(R.id.listview_item_font_img);
				holder.download = (ImageButton) convertView
						.findViewById(R.id.listview_item_font_download);
				holder.cancel = (ImageButton) convertView
						.findViewById(R.id.listview_item_font_cancel);
				holder.ok = (ImageButton) convertView
						.findViewById(R.id.listview_item_font_ok);
				holder.progressBar = (ProgressBar) convertView
						.findViewById(R.id.listview_item_font_progressbar);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			FontBean fontBean = mList.get(position);
			// Records each font's current position so status callbacks can report which row
			// refreshView should redraw.
			MDownloadKeeping.getInstance().updatePosition(
					String.valueOf(fontBean.getId()), position);
			ImageLoaderHelper.getInstance().displayImage(
					fontBean.getPreviewUrl(), holder.fontImg);
			// Listeners are rebuilt on every bind so a recycled cell acts on its current font.
			holder.download.setOnClickListener(new ClickListener(DOWNLOAD,fontBean));
			holder.cancel.setOnClickListener(new ClickListener(CANCEL,fontBean));

			// set status
			String key = String.valueOf(fontBean.getId());
			MDownloadKeeping.ItemStatus item = MDownloadKeeping.getInstance()
					.getByKey(key);

			// No status, UNDOWN or DOWNFAIL shows download; DOWNING shows cancel plus progress;
			// DOWNOK shows ok.
			if (item == null || item.mode == MDownloadKeeping.DownMode.UNDOWN
					|| item.mode == MDownloadKeeping.DownMode.DOWNFAIL) {

				holder.download.setVisibility(View.VISIBLE);
				holder.cancel.setVisibility(View.GONE);
				holder.ok.setVisibility(View.GONE);
				holder.progressBar.setVisibility(View.GONE);

			} else if (item.mode == MDownloadKeeping.DownMode.DOWNING) {

				holder.download.setVisibility(View.GONE);
				holder.cancel.setVisibility(View.VISIBLE);
				holder.ok.setVisibility(View.GONE);
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.progressBar.setProgress(item.progress);

			} else if (item.mode == MDownloadKeeping.DownMode.DOWNOK) {

				holder.download.setVisibility(View.GONE);
				holder.cancel.setVisibility(View.GONE);
				holder.ok.setVisibility(View.VISIBLE);
				holder.progressBar.setVisibility(View.GONE);
			}
			return convertView;
		}

	}
    
    /**
     * Links a font to its manager key; downKey stays null until startDown registers it.
     */
    protected class DownTask {
		private FontBean fontBean;
		private String downKey;

		public DownTask(FontBean fontBean) {
			this.fontBean = fontBean;
		}

		public void startDown() {
			String url = fontBean.getDownloadUrl();
			// The file name is the URL's last path segment: a URL ending "/fonts/abc.ttf" gives
			// FONT_PATH plus "abc.ttf". A URL with no slash is used whole.
			String filepath = Constants.FONT_PATH +  url.substring(url.lastIndexOf("/")+1);
			downKey = mDownloadManager.addRequest(url, filepath);
			// A null key from addRequest is handled as a failure with a prompt.
			if(downKey == null) {
			   mHandler.sendMessage(mHandler.obtainMessage(HANDLER_DOWN_FAIL, this));
			} else {
			   downValues.put(downKey, this);
			}
		}

		public void remove() {
			downValues.remove(downKey);
		}

		public void cancel() {  
			// The cancel message is posted only when the manager actually removed the request, and
			// it resets the row without a toast.
			boolean status = mDownloadManager.removeRequest(downKey);
			if(status) mHandler.sendMessage(mHandler.obtainMessage(HANDLER_DOWN_CANCEL, this));
		}
	}
  
    /**
     * Each status update redraws only the row at the position passed back.
     */
    private MDownloadKeeping.MDownloadKeepCallback downloadKeepCallback= new MDownloadKeeping.MDownloadKeepCallback() {
		@Override
		public void updateItemStatusCallback(String key, int position) {
			refreshView(position);
		}
	};  

}
