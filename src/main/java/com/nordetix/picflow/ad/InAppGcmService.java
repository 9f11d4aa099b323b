/*
 * Turns one JSON push payload into a system notification. onHandleIntent runs on the IntentService
 * worker thread. It parses the "extra" string and downloads the icon, plus the big picture for the
 * detailed style, through loadBitmapFromNet. It then builds the notification, picks its tap target
 * from pushType and posts it. A new-version push is dropped when its versionCode is not above the
 * installed one. Any JSONException, including one from a missing required key, ends the intent
 * with nothing shown.
 */
package com.nordetix.picflow.ad;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.nordetix.picflow.R;
import com.nordetix.picflow.activity.MainActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 执行InApp推送的Service，由InAppGcmBroadcastReceiver使用Intent来开启
 */
public class InAppGcmService extends IntentService {
	// 消息显示的种类
	private final static int DISPLAY_TYPE_IMAGE_SUMMARY = 1;//没有封面的摘要型
	private final static int DISPLAY_TYPE_IMAGE_DETAIL = 2;//带有封面的详细新型
	// 推送的种类
	private final static int PUSH_TYPE_NEW_VERSION = 1;//新的版本
	private final static int PUSH_TYPE_NEW_MATERIAL = 2;//新的素材
	private final static int PUSH_TYPE_ACTIVE = 3;//软件的活跃

	/**
	 * Set to this at the start of each onHandleIntent, so the builders and PackageManager calls
	 * have a Context.
	 */
	private Context context = null;// 运行当前服务的上下文

	public InAppGcmService() {
		super("InAppGcmService");
	}
	public InAppGcmService(String name) {
		super(name);
	}

	/**
	 * 从网络上加载位图
	 */
	private Bitmap loadBitmapFromNet(String urlStr) {
		// Stays null when the URL is malformed, the connection fails or the stream is not a
		// decodable image. The caller still builds the notification with that null image. The
		// finally block disconnects whether or not decoding succeeded.
		Bitmap bmp = null;
		HttpURLConnection con = null;
		try {
			URL url = new URL(urlStr);
			con = (HttpURLConnection) url.openConnection(); // 打开连接
			try (InputStream is = con.getInputStream()) { // 输入流获取数据
				bmp = BitmapFactory.decodeStream(is); // 根据输入流创建一个bitmap
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}

		return bmp;
	}
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// 获取运行上下文
		context = this;
		try {
			// 创建GCM传过来的JSON对象
			JSONObject jsonObject = new JSONObject(intent.getStringExtra("extra"));
			
			// getInt and getString throw JSONException on a missing key, so displayType, iconUrl,
			// title and desc are required; pictureUrl is optional and stays null when absent.
			int displayType = jsonObject.getInt("displayType");
			String iconUrl = jsonObject.getString("iconUrl");
			String titleStr = jsonObject.getString("title");
			String descStr = jsonObject.getString("desc");
			String pictureUrl = null;
			if(jsonObject.has("pictureUrl"))
				 pictureUrl = jsonObject.getString("pictureUrl");
			// 生成显示的通知对象
			Notification notification = null;
			
			// A displayType other than 1 or 2 leaves notification null, and nothing is shown.
			if (DISPLAY_TYPE_IMAGE_SUMMARY == displayType) // 无封面摘要型
			{
				// 加载位图（联网）
				Bitmap iconBitmap = loadBitmapFromNet(iconUrl);
		        notification = new NotificationCompat.Builder(context)
		        .setLargeIcon(iconBitmap)
		        .setTicker(titleStr)
		        .setContentTitle(titleStr)
		        .setContentText(descStr) 
		        .setAutoCancel(true)    //自动启动应用后关闭消息
		        .setDefaults(Notification.DEFAULT_ALL) //设置提示的声音，震动，LOG灯
		        .build();
			} 
			else if (DISPLAY_TYPE_IMAGE_DETAIL == displayType) // 带封面详细型 
			{
				// 加载位图（联网）
				Bitmap iconBitmap = loadBitmapFromNet(iconUrl);
				Bitmap detailBitmap = loadBitmapFromNet(pictureUrl);
				// 构造大图Style的通知
				NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
				bigPictureStyle.setBigContentTitle(titleStr).setSummaryText(descStr).bigPicture(detailBitmap);
				// 创建画面Builder
		        notification = new NotificationCompat.Builder(context)
		        .setLargeIcon(iconBitmap)
		        .setTicker(titleStr)
		        .setContentTitle(titleStr)
		        .setContentText(descStr) 
		        .setStyle(bigPictureStyle)
		        .setAutoCancel(true)    //自动启动应用后关闭消息
		        .setDefaults(Notification.DEFAULT_ALL) //设置提示的声音，震动，LOG灯
		        .build();
			}
			// Returning here happens before pushType is read, so payloads with an unknown
			// displayType need no pushType key.
			if (notification == null) {
				return;
			}
			// 设置通知左上角的图标
			notification.icon = R.drawable.ic_launcher;
			
			// 设置跳转目标
			int pushType = jsonObject.getInt("pushType");
			// pushType picks the tap target: 1 opens the store URL and 3 opens MainActivity. Any
			// other value, including 2 for new material, leaves contentIntent unset.
			if (PUSH_TYPE_NEW_VERSION == pushType) // 新版本可用
			{
				// 如果推送的版本号不高于正在运行的应用的版本号，则不发送消息
				int version =  jsonObject.getInt("versionCode");
				try {
					int currentVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode; 
					// Example: a pushed versionCode of 12 against an installed 12 returns here; 13
					// goes on and posts the notification.
					if (version <= currentVersion)
					{
						return;
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace(); 
					return;
				}				
				// 由googleplayUrl生成跳转的Uri
				String downloadUrl = jsonObject.getString("googleplayUrl");
				Uri uri = Uri.parse(downloadUrl);
				Intent notificationIntent = new Intent(Intent.ACTION_VIEW, uri);
				// With request code 0 and no flags, a later push that builds an equal intent gets
				// back the existing PendingIntent rather than a new one.
				PendingIntent pushIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
				notification.contentIntent = pushIntent;
			} 
			else if (PUSH_TYPE_ACTIVE == pushType)
			{
				// 跳转到HomeActivity
				Intent notificationIntent = new Intent();
				notificationIntent.setAction(Intent.ACTION_MAIN);
				notificationIntent.setClass(context, MainActivity.class);
				notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				
				PendingIntent pushIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
				notification.contentIntent = pushIntent;
			}
			
			// 显示消息
			NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			// pushType doubles as the notification id, so a new push of the same type replaces one
			// of that type still showing instead of stacking.
			nm.notify(pushType, notification);
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		// IntentService stops itself with each intent's start id, so pushes still queued are handled.
	}
}
