/*
 * Drives the app list screens, the more-apps web page, the popup ad and the update check under
 * Robolectric against LocalServer. Each test checks what is shown, which store page a tap opens,
 * and that the tap reaches the click log. Every test starts from Host.setUp with the
 * LoadAndroidAppTask singleton cleared, and tearDown brings the server back up after a test that
 * marks it down. Background work is awaited with Waits.until, which idles the main looper between
 * polls. Clicks are confirmed by searching the recorded requests for the clickLog.do entry of an
 * app id. Apps saved through DatabaseHelper stay stored for the later steps of the same test.
 */
package com.nordetix.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.nordetix.ad.widget.RCPopupDialog;
import com.nordetix.apps.applist.RCAppListActivity;
import com.nordetix.apps.bean.AndroidApp;
import com.nordetix.apps.bean.MoreAppHtml;
import com.nordetix.apps.db.DatabaseHelper;
import com.nordetix.apps.html.MoreApplicationsHtmlActivity;
import com.nordetix.apps.update.CheckUpdateTask;
import com.nordetix.apps.update.UpdateCheckMode;
import com.nordetix.host.Host;
import com.nordetix.host.LocalServer;
import com.nordetix.picflow.Waits;
import com.nordetix.picflow.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MoreAppsAndAdsTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        // Nulling LoadAndroidAppTask.mInstance makes this test start its own load instead of
        // reusing one held from an earlier test.
        Waits.forget(LoadAndroidAppTask.class, "mInstance");
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // LocalServer.down is static, so it is reset here even when a test fails; otherwise every
        // later test would run without a server.
        LocalServer.down = false;
    }

    private static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Looks in the text of LocalServer.REQUESTS for clickLog.do followed by a JSON body that
     * starts with the given appId.
     */
    private static boolean clicked(int appId) {
        return LocalServer.REQUESTS.toString().contains("clickLog.do {\"appId\":" + appId);
    }

    @Test
    public void appListComesFromTheServerAndATapLogsTheClickAndOpensTheStorePage() throws Exception {
        AndroidApplicationsActivity activity = Robolectric.buildActivity(AndroidApplicationsActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.lv_apps);
        // The wait polls until an adapter is set. The counts then expect three apps, both listed
        // and stored in the database.
        Waits.until("the list", () -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(3, DatabaseHelper.getDatabase(activity).getAppCount());

        shadowOf(list).performItemClick(0);
        assertEquals("market://details?id=com.example.collage", started(activity).getDataString());
        // The click log is polled for rather than checked right after the tap, since the request
        // may arrive later.
        Waits.until("the click log", () -> clicked(101));
    }

    @Test
    public void appListWithTheServerDownShowsTheFailureToastAndCloses() throws Exception {
        LocalServer.down = true;
        // With the server down and an empty stored list there is nothing to show, so the activity
        // is expected to toast the failure and finish.
        DatabaseHelper.getDatabase(context).saveApps(new ArrayList<AndroidApp>());
        final AndroidApplicationsActivity activity = Robolectric.buildActivity(AndroidApplicationsActivity.class).setup().get();
        Waits.until("the failure", activity::isFinishing);
        assertEquals(activity.getString(R.string.applist_loaded_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storedAppListShowsAndAnEmptyOneShowsTheFailureToast() throws Exception {
        // With nothing stored, RCAppListActivity is expected to toast the failure; the wait
        // compares the latest toast text with the string resource.
        DatabaseHelper.getDatabase(context).saveApps(new ArrayList<AndroidApp>());
        Robolectric.buildActivity(RCAppListActivity.class).setup();
        Waits.until("the failure toast", () -> context.getString(R.string.applist_loaded_failed)
                .equals(ShadowToast.getTextOfLatestToast()));

        List<AndroidApp> apps = new ArrayList<AndroidApp>();
        // An app saved straight to the database is expected to appear in RCAppListActivity; only
        // its id 7, its name and its package are checked later.
        apps.add(new AndroidApp(7, "Seven", "com.example.seven", "http://api.example/images/icon.png", "", "", 4, "0",
                0, "", 0));
        DatabaseHelper.getDatabase(context).saveApps(apps);
        RCAppListActivity activity = Robolectric.buildActivity(RCAppListActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.pull_refresh_list);
        Waits.until("the stored list", () -> list.getAdapter() != null);
        // populateItems makes Robolectric create the ListView's child rows, so getChildAt(0)
        // returns a row.
        shadowOf(list).populateItems();
        assertEquals("Seven", ((TextView) list.getChildAt(0).findViewById(R.id.adapter_tv_name)).getText().toString());
        shadowOf(list).performItemClick(0);
        assertEquals("market://details?id=com.example.seven", started(activity).getDataString());
        Waits.until("the click log", () -> clicked(7));
    }

    @Test
    public void moreAppsPageIsNewOnlyWhenItsUrlDiffersFromTheStoredOne() {
        String url = "http://api.example/pbweb/moreapps/moreApps.html";
        // hasNewHtml compares the given page URL with the one stored by setHtml. It is true before
        // any URL is stored, false for the same URL, and true again once only the query differs.
        assertTrue(RCAppsKeeper.hasNewHtml(context, url));
        RCAppsKeeper.setHtml(context, new MoreAppHtml(url, 100));
        assertFalse(RCAppsKeeper.hasNewHtml(context, url));
        assertTrue(RCAppsKeeper.hasNewHtml(context, url + "?v=2"));
    }

    @Test
    public void moreAppsPageLoadsInTheWebViewAndBackCloses() {
        MoreApplicationsHtmlActivity activity = Robolectric.buildActivity(MoreApplicationsHtmlActivity.class).setup().get();
        WebView page = (WebView) activity.findViewById(R.id.wb_moreapp);
        // The page URL is expected to be loaded as soon as the activity is created; the back
        // button then finishes it.
        assertEquals("http://api.example/pbweb/moreapps/moreApps.html", shadowOf(page).getLastLoadedUrl());
        activity.findViewById(R.id.ib_back).performClick();
        assertTrue(activity.isFinishing());
    }

    private static RCPopupDialog popup() {
        // Robolectric keeps every dialog that was ever shown, so only a popup that is still
        // showing counts.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof RCPopupDialog && dialog.isShowing()) {
                return (RCPopupDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void popupAdShowsFromTheSecondLaunchOnceADay() throws Exception {
        // The first launch only fills the stored list with three apps; no popup is expected yet.
        Robolectric.buildActivity(MainActivity.class).setup();
        Waits.until("the stored list", () -> DatabaseHelper.getDatabase(context).getAppCount() == 3);
        assertNull(popup());

        // A second launch, with the list stored, is expected to show the popup for the first app.
        Robolectric.buildActivity(MainActivity.class).setup();
        Waits.until("the popup", () -> popup() != null);
        RCPopupDialog dialog = popup();
        assertEquals("Collage Maker", ((TextView) dialog.findViewById(R.id.tv_app_name)).getText().toString());
        dialog.findViewById(com.nordetix.ad.R.id.view_click).performClick();
        // The popup's tap starts the store page from the application context, so the intent is
        // read from the application's shadow, not from an activity.
        assertEquals("market://details?id=com.example.collage",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        Waits.until("the click log", () -> clicked(101));
        dialog.findViewById(com.nordetix.ad.R.id.ib_close).performClick();
        assertFalse(dialog.isShowing());

        Robolectric.buildActivity(MainActivity.class).setup();
        // The third launch falls on the same day, so no popup may show; the sleep and idle give
        // any delayed popup time to appear before the null check.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(popup());
    }

    @Test
    public void updateCheckOffersTheNewerVersion() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The check completes asynchronously, so the wait polls until a showing AlertDialog is the
        // latest dialog; its message is expected to be the newer version's notes.
        new CheckUpdateTask(activity, UpdateCheckMode.AUTO).execute();
        Waits.until("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Faster video making.", shadowOf(dialog).getMessage().toString());
        // The positive button is expected to open the app's own store page; idling runs the
        // click's posted work before the started intent is read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.nordetix.picflow",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }
}
