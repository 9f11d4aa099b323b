/*
 * Loads the promoted app list through one shared AsyncTask and passes the result to every screen
 * registered for it. In the background, when RCAppsKeeper reports the cache as expired, it posts a
 * request and saves a parsed list to the database. If the set of app ids changed, it also updates
 * the change flags and the largest id and prefetches images. When that yields nothing, it falls
 * back to the stored list. The outer object is set as the task's listener and forwards onLoaded or
 * onFailed to each registered callback on the main thread. The AppLoadTask's monitor guards the
 * callback list and the finished flag.
 */
package com.nordetix.apps;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nordetix.apps.bean.AndroidApp;
import com.nordetix.apps.bean.AppInfo;
import com.nordetix.apps.db.DatabaseHelper;
import com.nordetix.moreapp.util.DoPost;
import com.nordetix.moreapp.util.RCAppUtils;
import com.nordetix.picflow.sticker.text.UrlUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadAndroidAppTask implements MoreAppsLoadingCallbacks {
	private static LoadAndroidAppTask mInstance;
	private List<MoreAppsLoadingCallbacks> mCallbacks = new ArrayList<MoreAppsLoadingCallbacks>();
	private AppLoadTask task;
	/**
	 * Set once the result has been delivered. After that, new callbacks are refused, so a late
	 * caller must get a fresh task from getInstance.
	 */
	private boolean isFinished = false;
	
	class AppLoadTask extends AsyncTask<Void, List<AndroidApp>, List<AndroidApp>> {
		private MoreAppsLoadingCallbacks mListener;
		private Context mContext;
		private int mRCAdId;
		private String mPackageName;
		private int mVersionCode;
		
		public AppLoadTask(Context context) throws PackageManager.NameNotFoundException {
			// Keeps the application context, so the task does not hold an Activity for as long as
			// it runs.
			this.mContext = context.getApplicationContext();
			mRCAdId = RCAppUtils.getRCAdId(context);
			mPackageName = context.getPackageName();
			mVersionCode = RCAppUtils.getVersionCode(context, mPackageName);
		}

		public void setMoreAppsLoadingCallback(MoreAppsLoadingCallbacks callback) {
			this.mListener = callback;
		}
		
		@Override
		protected void onProgressUpdate(List<AndroidApp>... values) {
			super.onProgressUpdate(values);
			// Runs on the main thread after publishProgress, and only the first list passed is
			// used.
			preLoadImages(values[0]);
		}
		
		@Override
		protected List<AndroidApp> doInBackground(Void... params) {
			List<AndroidApp> result = null;
			if (RCAppsKeeper.isAndroidAppExpired(mContext)) {
				// 从远程请求
				result = requestAndroidApp();
				// 本地缓存
				List<AndroidApp> localApps = DatabaseHelper.getDatabase(mContext).getApps();
				if (result != null) {
					DatabaseHelper.getDatabase(mContext).saveApps(result);
					
					// 列表有变化时
					if (isApplicationChange(localApps, result)) {
						// Once the count-change flag is set, it stays true here even if this
						// response has the same size as the cache.
						boolean countChanged = RCAppsKeeper.isAppCountChange(mContext)
								|| result.size() != localApps.size();
						
						RCAppsKeeper.setLastAdAppId(mContext, 0);
						RCAppsKeeper.setAppCountChange(mContext, countChanged);
						// 发送一个进度进行预加载图片
						publishProgress(result);
						
						// 记录最大id 以判断是否有新增应用
						if (result.size() > 0) {
							RCAppsKeeper.setLocalMaxId(mContext, getMaxAppId(result));
						}
					}
				}
			}
			
			// Reached when the cache has not expired or when the request, the status or the
			// parsing failed. An empty store also gives null, which onPostExecute turns into
			// onFailed.
			if (result == null) {
				// 从本地缓存中获取
				result = requestLocalApp();
			}
			return result;
		}

		
		/**
		 * 判断应用列表是否有变化
		 * @return 有变化返回<code>true</code>, 否者返回<code>false</code>
		 */
		private boolean isApplicationChange (List<AndroidApp> local, List<AndroidApp> web) {
			// A size difference alone counts as a change. Otherwise it is a change when any remote
			// id is missing locally. For example, local ids 1, 2 and remote ids 2, 3 have equal
			// sizes; 2 is found and 3 is not, so the result is true.
			boolean isChange = web.size() != local.size();
			for (int i=0; i<web.size(); i++) {
				AndroidApp newApp = web.get(i);
				boolean isContain = false;
				for (int j=0; j<local.size(); j++) {
					if (local.get(j).getAppId() == newApp.getAppId()) {
						isContain = true;
						break;
					}
				}
				if (isContain) 
					continue;
				else {
					isChange = true;
					break;
				}
			}
			return isChange;
		}
			
		private List<AndroidApp> requestLocalApp() {
			// Nothing stored counts as a failure, so the caller can tell the user.
			List<AndroidApp> apps = DatabaseHelper.getDatabase(mContext).getApps();
			return apps.isEmpty() ? null : apps;
		}
		
		private List<AndroidApp> requestAndroidApp() {
			List<AndroidApp> result = null;
			try
			{
				String requestParams = buildParams();
				// 从网络请求数据
				String response = DoPost
						.doPost("http://api.example/pbweb/app/getAndroidAppList.do",
								requestParams);
				if (!TextUtils.isEmpty(response)) {
					result = buildAppList(response);
					if (result != null) {
						// The last request time is refreshed only when the response parsed into a
						// list, so a failed or rejected call does not count as a fresh load.
						RCAppsKeeper.refreshAndroidAppLastRequestTime(mContext);
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(List<AndroidApp> result) {
			super.onPostExecute(result);
			// Locks the same object that the outer methods use as task, so registering or removing
			// a callback cannot interleave with delivery.
			synchronized (this) {
				if (this.mListener != null)
				{
					if (result != null) {
						mListener.onLoaded(result, RCAppsKeeper.hasNewApps(mContext), null);
					} else {
						mListener.onFailed();
					}
					isFinished = true;
				}
			}
			
		}
		
		private void preLoadImages(List<AndroidApp> result) {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheOnDisc(true)
					.build();
			ImageLoader loader = ImageLoader.getInstance();
			for (AndroidApp app : result) {
				loader.loadImage(app.getIconUrl(), options, null);
				loader.loadImage(app.getDetailUrl(), options, null);
			}
		}
		
		private List<AndroidApp> buildAppList(String response)
				throws JSONException
		{
			List<AndroidApp> apps = null;
			JSONObject jObj = new JSONObject(response);
			int status = jObj.getInt("status");
			// Any other status returns null, which is treated like a failed request. A missing
			// appId, packageName or appName throws JSONException, which requestAndroidApp catches,
			// so one bad entry discards the whole response. Missing optional fields become empty
			// strings or 0.
			if (status == 10000)
			{
				apps = new ArrayList<AndroidApp>();
				JSONArray list = jObj.getJSONArray("list");
				for (int i = 0; i < list.length(); i++)
				{
					JSONObject jsonApp = list.getJSONObject(i);
					int appId = jsonApp.getInt("appId");
					String packageName = jsonApp.getString("packageName");
					String name = jsonApp.getString("appName");
					String cate = jsonApp.optString("appCate");
					int commentCount = jsonApp
							.optInt("appComment");
					String iconUrl = jsonApp.optString("iconUrl");
					String detailUrl = jsonApp.optString("bannerUrl");
					String price = jsonApp.optString("price");
					String desc = jsonApp.optString("appDesc");
					int state = jsonApp.optInt("state", 0);
					apps.add(new AndroidApp(appId, name, packageName, iconUrl,
							detailUrl, desc, 0, price, commentCount, cate, state));
				}
				
			}
			return apps;
		}
		
		private String buildParams () throws JSONException {
			JSONObject jObj = new JSONObject();
			jObj.put("appId", mRCAdId);
			jObj.put("packageName", mPackageName);
			jObj.put("language", UrlUtil.getLanguage());
			jObj.put("version", mVersionCode);
			jObj.put("platform", 1);
			return jObj.toString();
		}

		
		/**
		 * 询问服务器是否有比本地记录的最大id更新的应用
		 */
		public boolean requestHasNewApp() {
			// Posts the locally recorded largest id on the calling thread. It returns true only
			// when the reply has the checked status and isMax is 1, and false on any other reply
			// or on an exception.
			boolean hasNew = false;
			JSONObject params = new JSONObject();
			try
			{
				params.put("appId", RCAppsKeeper.getLocalMaxId(mContext));
				params.put("listAppId", mRCAdId);
				String response = DoPost.doPost("http://api.example/pbweb/moreapps/getMaxAppListIdByAppId.do",  params.toString());	
				JSONObject jsonRes = new JSONObject(response);
				if (jsonRes.getInt("status") == 10000) {
					if (jsonRes.getInt("isMax") == 1) {
						hasNew = true;
					} else {
						hasNew = false;
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return hasNew;
		}
		
		private int getMaxAppId(List<? extends AppInfo> apps) {
			// Starts at 0, so an empty list or a list with no positive id gives 0; ids 3, 7, 5
			// give 7.
			int maxId = 0;
			for (AppInfo app : apps) {
				int appId = app.getAppId();
				if (appId > maxId) {
					maxId = appId;
				}
			}
			return maxId;
		}
	}
	
	
	// singleton
	private LoadAndroidAppTask(Context context) throws Exception {
		task = new AppLoadTask(context);
		task.setMoreAppsLoadingCallback(this);
	}
	
	public final static synchronized LoadAndroidAppTask getInstance(Context context) throws Exception {
		// A finished AsyncTask cannot run again, so a new instance replaces it. The old instance's
		// callbacks are cleared first.
		if (mInstance == null || mInstance.getTask().getStatus() == AsyncTask.Status.FINISHED) {
			if (mInstance != null) {
				mInstance.clearCallbacks();
			}
			mInstance = new LoadAndroidAppTask(context);
		}
		return mInstance;
	}

	
	private AppLoadTask getTask() {
		return task;
	}
	
	public void clearCallbacks() {
		mCallbacks.clear();
	}
	
	public void execute() {
		// An AsyncTask may execute only once, so later calls from other screens that share a
		// running task do nothing instead of throwing IllegalStateException.
		if (this.task.getStatus() == AsyncTask.Status.PENDING) {
			this.task.execute();
		}
	}
	
	public void addMoreAppsLoadingCallback(MoreAppsLoadingCallbacks callback) throws Exception {
		synchronized (task) {
			if (isFinished) {
				throw new Exception("cannot add callback when task is over,you should call getInstance again to get a new task");
			}
		
			// Adding the same callback twice is ignored, so each callback is called once per
			// delivery.
			if (!mCallbacks.contains(callback)) {
				mCallbacks.add(callback);
			}
		}
	}
	
	@Override
	public void onLoaded(List<? extends AppInfo> appinfos, boolean hasNew, String data) {
		synchronized (task) {
			for (MoreAppsLoadingCallbacks callback : mCallbacks) {
				callback.onLoaded(appinfos, hasNew, data);
			}
		}
	}
	
	@Override
	public void onFailed() {
		synchronized (task) {
			for (MoreAppsLoadingCallbacks callback : mCallbacks) {
				callback.onFailed();
			}
		}
	}
	
	public void removeCallbacks(MoreAppsLoadingCallbacks callback) {
		synchronized (task) {
			if (mCallbacks.contains(callback)) {
				mCallbacks.remove(callback);
			}
		}
	}
	
	public AsyncTask.Status getTaskStatus() {
		AsyncTask.Status status = null;
		if (getTask() != null) {
			status = getTask().getStatus();
		}
		return status;
	}
}
