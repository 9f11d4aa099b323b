/*
 * Sends named analytics events to two back ends at once. Each nested class fixes one category
 * name. Its public methods pass a fixed label to the class's private onEvent, which reports to
 * MobclickAgent and then to the app tracker through reportEvents. The tracker call uses the label
 * as both action and label. Both report methods cast the application context to MyApplication, so
 * they only work when that is the app's Application class.
 */
package com.nordetix.picflow.util;

import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nordetix.picflow.MyApplication;
import com.umeng.analytics.MobclickAgent;

public class EventUtil {
	public static class EditPhoto{
		private final static String EVENT_NAME = "EditPhoto";
		
		/**
		 * Each nested class repeats this helper, so a new category needs its own copy with its own
		 * EVENT_NAME.
		 */
		private static void onEvent(Context ctx,String label){
			MobclickAgent.onEvent(ctx,EVENT_NAME,label);
			reportEvents(ctx,EVENT_NAME,label,label);

		}
		//rotate  flip text
		public static void editphoto_rotate(Context context){
			onEvent(context,"editphoto_rotate");
		}
		public static void editphoto_flip(Context context){
			onEvent(context,"editphoto_flip");
		}
		public static void editphoto_text(Context context){
			onEvent(context,"editphoto_text");
		}
	}
	public static class ChoosePhoto{
		private final static String EVENT_NAME = "ChoosePhoto";
		
		private static void onEvent(Context ctx,String label){
			MobclickAgent.onEvent(ctx,EVENT_NAME,label);
			reportEvents(ctx,EVENT_NAME,label,label);
		}
		//The number of selected pictures
		public static void choosephoto(Context context,int nums){
			// The count is part of the label, so 3 photos report "choosephoto_3" and each distinct
			// count shows as its own label.
			onEvent(context,"choosephoto_"+nums);
		}
	}
	public static class Home{
		private final static String EVENT_NAME = "Home";
		
		private static void onEvent(Context ctx,String label){
			MobclickAgent.onEvent(ctx,EVENT_NAME,label);
			reportEvents(ctx,EVENT_NAME,label,label);
		}
		//Setting  moreapps start more instagram
		public static void home_setting(Context context){
			onEvent(context,"home_setting");
		}
		public static void home_moreapps(Context context){
			onEvent(context,"home_moreapps");
		}
		public static void home_start(Context context){
			onEvent(context,"home_start");
		}
		public static void home_more(Context context){
			onEvent(context,"home_more");
		}
		public static void home_instagram(Context context){
			onEvent(context,"home_instagram");
		}
		/**
		 * The three rate-tip events are sent from the buttons of DialogUtil's evaluation dialog.
		 */
		public static void home_ratetip_like(Context context){
			onEvent(context,"home_ratetip_like");
		}
		public static void home_ratetip_improve(Context context){
			onEvent(context,"home_ratetip_improve");
		}
				
		public static void home_ratetip_cancel(Context context){
			onEvent(context,"home_ratetip_cancel");
		}
	}
	public static class Sort{
		private final static String EVENT_NAME = "Sort";
		
		private static void onEvent(Context ctx,String label){
			MobclickAgent.onEvent(ctx,EVENT_NAME,label);
			reportEvents(ctx,EVENT_NAME,label,label);
		}
		//add fill fit edit move duplicate
		public static void sort_addphotos(Context context){
			onEvent(context,"sort_addphotos");
		}
		public static void sort_fill(Context context){
			onEvent(context,"sort_fill");
		}
		public static void sort_fit(Context context){
			onEvent(context,"sort_fit");
		}
		public static void sort_edit(Context context){
			onEvent(context,"sort_edit");
		}
		public static void sort_move(Context context){
			onEvent(context,"sort_move");
		}
		public static void sort_duplicate(Context context){
			onEvent(context,"sort_duplicate");
		}
	}
	
	public static class Preview{
		private final static String EVENT_NAME = "Preview";
		
		private static void onEvent(Context ctx,String label){
			MobclickAgent.onEvent(ctx,EVENT_NAME,label);
			reportEvents(ctx,EVENT_NAME,label,label);
		}
		//music
		public static void preview_music(Context context){
			onEvent(context,"preview_music");
		}
		//speed
		public static void preview_speed(Context context){
			onEvent(context,"preview_speed");
		}			
			//filters	
		public static void preview_filter(Context context) {
			onEvent(context, "preview_filter");
		}
		
		/**
		 * Appends the filter name, so "Sepia" reports "preview_filter_Sepia". The one-argument
		 * overload reports the bare label.
		 */
		public static void preview_filter(Context context , String filterName) {
			onEvent(context, "preview_filter_" + filterName);
		}

		public static void preview_edit(Context context){
			onEvent(context,"preview_edit");
		}
		public static void preview_watermark(Context context){
			onEvent(context,"preview_watermark");
		}
		public static void preview_watermark_custom(Context context){
			onEvent(context,"preview_watermark_custom");
		}
		public static void preview_watermark_picflow(Context context){
			onEvent(context,"preview_watermark_picflow");
		}
		
	}
	
	public static class Share{
		private final static String EVENT_NAME = "Share";
		
		private static void onEvent(Context ctx,String label){
			MobclickAgent.onEvent(ctx,EVENT_NAME,label);
			reportEvents(ctx,EVENT_NAME,label,label);
		}
		
		public static void instagramshare_instagram(Context context){
			// The label keeps a capital I, so it does not match the method name's case.
			onEvent(context,"Instagramshare_instagram");
		}
		public static void facebookshare_facebook(Context context){
			onEvent(context,"facebookshare_facebook");
		}
		public static void share_more(Context context){
			onEvent(context,"share_more");
		}
		public static void share_home(Context context){
			onEvent(context,"share_home");
		}
		
	}
	
	/**
	 * Labels here follow the setting_ prefix like the other categories.
	 */
	public static class Setting{
		private final static String EVENT_NAME = "Setting";
		
		private static void onEvent(Context ctx,String label){
			MobclickAgent.onEvent(ctx,EVENT_NAME,label);
			reportEvents(ctx,EVENT_NAME,label,label);
		}
		
		//Setting  update rate feedback share
		public static void setting_update(Context context){
			onEvent(context,"setting_update");
		}
		public static void setting_rate(Context context){
			onEvent(context,"setting_rate");
		}
		public static void setting_feedback(Context context){
			onEvent(context,"setting_feedback");
		}
		public static void setting_share(Context context){
			onEvent(context,"setting_share");
		}
	}
	/**Google statistics**/
	public static void reportScreen(Context context,int screenNameResId) {
		 // Resolves the string resource as the screen name and sends an app-view hit. The name
		 // stays set on the tracker, so later hits from it carry this screen.
		 Tracker t = ((MyApplication) context.getApplicationContext()).getTracker(
		            MyApplication.TrackerName.APP_TRACKER);
		        t.setScreenName(context.getString(screenNameResId));
		        t.send(new HitBuilders.AppViewBuilder().build());
	}	
	/**
	 * Any category, action and label can be passed. The nested classes always pass the same string
	 * for action and label.
	 */
	public static void reportEvents(Context context,String cate,String action ,String label) {
		 Tracker t = ((MyApplication) context.getApplicationContext()).getTracker(
			        MyApplication.TrackerName.APP_TRACKER);
			    t.send(new HitBuilders.EventBuilder().setCategory(cate).setAction(action)
			            .setLabel(label).build());
	}
}
