/*
 * Checks MainActivity's home screen under Robolectric. It covers the handlers installed at start,
 * the home entries and menu items with the intents they start, and the action bar's more-apps
 * button. It also covers the rating dialog schedule, the back key toast and the first-run copy of
 * bundled fonts. Each test starts with Host.setUp, and launch builds a fresh activity every time.
 * Within a test, state kept in shared preferences and in the font database carries from one launch
 * to the next, which the rating test uses to count launches.
 */
package com.nordetix.picflow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;

import com.google.android.gcm.ServerUtilities;
import com.nordetix.apps.AndroidApplicationsActivity;
import com.nordetix.apps.applist.RCAppListActivity;
import com.nordetix.host.Host;
import com.nordetix.picflow.R;
import com.nordetix.picflow.Waits;
import com.nordetix.picflow.ad.PicFlowGCM;
import com.nordetix.picflow.bean.FontBean;
import com.nordetix.picflow.constants.Constants;
import com.nordetix.picflow.db.DatabaseHelper;
import com.nordetix.picflow.imagespick.LocalImagesPickActivity;
import com.nordetix.picflow.util.CrashHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    private static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static Intent started(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startInstallsHandlersAndPushAndShowsHome() {
        // The crash handler, push operation and image loader are expected to be in place before
        // the first launch.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        assertTrue(ServerUtilities.OPERATION instanceof PicFlowGCM);
        assertTrue(ImageLoader.getInstance().isInited());
        MainActivity activity = launch();
        assertTrue(activity.getActionBar().isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.start).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.inspiration).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.moreContainer).getVisibility());
    }

    @Test
    public void homeEntriesAndMenuStartTheirScreensAndIntents() {
        MainActivity activity = launch();
        activity.findViewById(R.id.start).performClick();
        Intent pick = started(activity);
        assertEquals(LocalImagesPickActivity.class.getName(), pick.getComponent().getClassName());
        // The album pick type travels in the intent's type field, which getType reads.
        assertEquals(Constants.AlbumPickType.TYPE_NORMAL, pick.getType());

        activity.findViewById(R.id.inspiration).performClick();
        assertEquals(Intent.ACTION_VIEW, started(activity).getAction());

        activity.findViewById(R.id.moreContainer).performClick();
        assertEquals(RCAppListActivity.class.getName(), started(activity).getComponent().getClassName());

        shadowOf(activity).clickMenuItem(R.id.update);
        assertEquals("market://details?id=com.nordetix.picflow", started(activity).getDataString());

        shadowOf(activity).clickMenuItem(R.id.feedback);
        // Feedback and share start a chooser, so the intent to check is the one wrapped in
        // EXTRA_INTENT.
        Intent mail = started(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:support@mail.example", mail.getDataString());
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The mail body is expected to hold the device model followed directly by the SDK level,
        // plus a language entry.
        assertTrue(body, body.contains(Build.MODEL + Build.VERSION.SDK_INT) && body.contains("language:"));

        shadowOf(activity).clickMenuItem(R.id.share);
        Intent share = started(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(activity.getString(R.string.download), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void moreAppsButtonInTheActionBarOpensTheAppList() {
        MainActivity activity = launch();
        // The button sits in the action bar, outside the content view, so it is looked up from the
        // window's decor view.
        View button = activity.getWindow().getDecorView().findViewById(R.id.more_app);
        assertNotNull(button);
        button.performClick();
        assertEquals(AndroidApplicationsActivity.class.getName(), started(activity).getComponent().getClassName());
    }

    private static AlertDialog ratingDialog(Context context) {
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            // A dialog counts only if it is still showing and its message is the rating text, so
            // other alert dialogs from earlier launches are ignored.
            if (dialog instanceof AlertDialog && dialog.isShowing() && context.getString(R.string.evaluation_content)
                    .equals(shadowOf((AlertDialog) dialog).getMessage().toString())) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void ratingDialogShowsOnEvenLaunchesFromTheFourthUntilAnswered() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = context.getSharedPreferences("EvaluationInfo", Context.MODE_PRIVATE);
        // Launches one to three show no rating dialog.
        for (int i = 1; i <= 3; i++) {
            launch();
            assertEquals(null, ratingDialog(context));
        }
        // The fourth launch shows the dialog. The negative answer is expected to store type 1 in
        // the EvaluationInfo preferences, and later prompts still follow.
        launch();
        AlertDialog dialog = ratingDialog(context);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, prefs.getInt("type", 0));

        // The fifth launch is skipped and the sixth prompts again. The positive answer stores type
        // 2 and opens the store page, after which the seventh and eighth launches stay quiet.
        launch();
        assertEquals(null, ratingDialog(context));
        MainActivity sixth = launch();
        ratingDialog(context).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(2, prefs.getInt("type", 0));
        assertEquals("market://details?id=com.nordetix.picflow", started(sixth).getDataString());
        launch();
        launch();
        assertEquals(null, ratingDialog(context));
    }

    @Test
    public void backOnceShowsTheExitToast() {
        MainActivity activity = launch();
        // A single back press is expected to toast the exit hint and leave the activity open.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(activity.getString(R.string.exit_toast_string), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    private static int bundledFonts(Context context) {
        // Counts fonts with ids 10000 to 10059 whose files have content; a missing file has length
        // 0, so 60 means every bundled font was both recorded and copied.
        int bundled = 0;
        for (FontBean font : DatabaseHelper.getInstance(context).getFontList(0, true)) {
            if (font.getId() >= 10000 && font.getId() <= 10059 && new File(font.getFilePath()).length() > 0) {
                bundled++;
            }
        }
        return bundled;
    }

    @Test
    public void firstRunMakesTheFoldersAndRecordsTheBundledFonts() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        launch();
        // the copy runs on its own thread, once per process
        Waits.until("fonts copied", () -> bundledFonts(context) == 60);
        // The first entry checks the save root itself; every folder must hold a .nomedia file.
        for (String folder : new String[] { "", "PicsFlow", ".fonts", ".backgrounds", ".temp", ".sticker" }) {
            assertTrue(folder, new File(Constants.SAVE_PATH + "/" + folder, ".nomedia").exists());
        }
    }
}
