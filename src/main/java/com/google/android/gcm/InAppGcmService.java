/*
 * Turns a push message into a system notification. onHandleIntent parses the JSON string in the
 * "extra" intent extra and downloads the icon through loadBitmapFromNet. For the detail display
 * type it also downloads a large picture. It then builds the notification and picks its tap action
 * from pushType. For a new version that action opens the given store URL; for the other two types
 * it is a PendingIntent from the RCGcmInappOperation held in ServerUtilities.OPERATION, which also
 * supplies the small icon.
 */
package com.google.android.gcm;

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

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppGcmService extends IntentService{

	/**
	 * displayType values from the payload: 1 gives a plain notification with a large icon, 2 adds
	 * an expanded picture, and any other value builds nothing.
	 */
	private	static final int DISPLAY_TYPE_IMAGE_SUMMARY=1;
	private static final int DISPLAY_TYPE_IMAGE_DETAIL=2;
	/**
	 * pushType values. Each one is also the id passed to notify, so a newer push of the same type
	 * replaces the older notification.
	 */
	private static final int PUSH_TYPE_NEW_VERSION=1;
	private static final int PUSH_TYPE_NEW_MATERIAL=2;
	private static final int PUSH_TYPE_ACTIVE=3;
	
	/**
	 * Set to this service at the start of each onHandleIntent.
	 */
	private Context context = null;
	
	/**
	 * The platform creates services through this no-argument constructor; the name labels the
	 * IntentService worker thread.
	 */
	public InAppGcmService() {
		super("InAppGcmService");
	}
	
	public InAppGcmService(String name){
		super(name);
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}
	
	/**
	 * Returns null when the URL is malformed or the download fails; the stream is closed and the
	 * connection disconnected either way.
	 */
	private Bitmap loadBitmapFromNet(String path){
		HttpURLConnection conn = null;
		Bitmap result = null;
		try {
			conn = (HttpURLConnection) new URL(path).openConnection();
			try (InputStream in = conn.getInputStream()) {
				result = BitmapFactory.decodeStream(in);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		context = this;
		// Supplies the small icon and the tap intents for the active and new-material push types.
		RCGcmInappOperation op = ServerUtilities.OPERATION;
		try {
			// A missing required key or a malformed string throws JSONException, which is caught
			// at the end, so no notification is shown.
			JSONObject jsonObject = new JSONObject(intent.getStringExtra("extra"));
			int displayType = jsonObject.getInt("displayType");
			String iconUrl = jsonObject.getString("iconUrl");
			String titleStr = jsonObject.getString("title");
			String descStr  = jsonObject.getString("desc");
			// Optional, and read only by the detail display type.
			String pictureUrl = null;
			if(jsonObject.has("pictureUrl")){
				pictureUrl = jsonObject.getString("pictureUrl");
			}
			Notification notification = null;
			if(DISPLAY_TYPE_IMAGE_SUMMARY==displayType){
				// onHandleIntent runs on the IntentService worker thread, so this blocking
				// download does not stall the UI. If the download or decoding fails, the large
				// icon is null.
				Bitmap iconBitmap = loadBitmapFromNet(iconUrl);
				notification = new NotificationCompat.Builder(context)
								.setLargeIcon(iconBitmap)
								.setTicker(titleStr)
								.setContentTitle(titleStr)
								.setContentText(descStr)
								.setAutoCancel(true)
								.setDefaults(Notification.DEFAULT_ALL)
								.build();
			}else if(DISPLAY_TYPE_IMAGE_DETAIL==displayType){
				Bitmap iconBitmap = loadBitmapFromNet(iconUrl);
				Bitmap detailBitmap =loadBitmapFromNet(pictureUrl);
				
				// When expanded, the notification shows detailBitmap with this title and summary
				// in place of the collapsed text.
				NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
				style.setBigContentTitle(titleStr).setSummaryText(descStr).bigPicture(detailBitmap);
				
				notification = new NotificationCompat.Builder(context)
								.setLargeIcon(iconBitmap)
								.setTicker(titleStr)
								.setContentTitle(titleStr)
								.setContentText(descStr)
								.setStyle(style)
								.setAutoCancel(true)
								.setDefaults(Notification.DEFAULT_ALL)
								.build();
			}
			
			// The notification is still null here when displayType matched neither constant.
			if(null!=notification){
				// Sets the small icon through the public field after build, so the operation
				// object decides it for both display types.
				notification.icon = op.getIconDrawableId();
				// Read only after a notification was built. An unknown value returns without
				// notifying.
				int pushType = jsonObject.getInt("pushType");
				if(PUSH_TYPE_NEW_VERSION==pushType){
					int version = jsonObject.getInt("versionCode");
					try {
						// Announces only strictly newer versions. With 12 pushed and 12 installed,
						// 12<=12 returns.
						int oldVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
						if(version<=oldVersionCode){
							return ;
						}
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
						return ;
					}
					String downloadUrl = jsonObject.getString("googleplayUrl");
					Uri downloadUri = Uri.parse(downloadUrl);
					Intent notificationIntent = new Intent(Intent.ACTION_VIEW,downloadUri);
					// Request code 0 and flags 0: an existing PendingIntent equal to this intent
					// is reused as it is.
					final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
					notification.contentIntent = pendingIntent;

				}else if(PUSH_TYPE_ACTIVE==pushType){
					notification.contentIntent = op.getIntentActive(getBaseContext());

				}else if(PUSH_TYPE_NEW_MATERIAL==pushType){
					notification.contentIntent = op.getIntentNewMaterial(getBaseContext());
				}else{
					return ;
				}
				
				NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				// Using pushType as the id keeps at most one notification per push type.
				notificationManager.notify(pushType, notification);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// IntentService stops itself with each intent's start id, so pushes still queued are handled.
	}

}
