/*
 * Robolectric tests for the push path from delivery to notification. A receive broadcast carrying
 * the JSON payload reaches the app's receiver. The push helper finds the service that receiver
 * started and runs its handler on the test thread. Each test then reads back the posted
 * notification and the intent its tap would fire. The tests look up each notification by the
 * number that matches the payload's pushType (1 or 3), and they share the application and
 * notification manager fetched in setUp.
 */
package com.nordetix.picflow.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.nordetix.host.Host;
import com.nordetix.picflow.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * versionCode is filled in per test: 99 is expected to post a notification and 10 to post
     * none, so these two values bracket the installed build.
     */
    private static final String NEW_VERSION = "{\"displayType\":1,\"iconUrl\":\"http://api.example/images/icon.png\","
            + "\"title\":\"New version\",\"desc\":\"Update now\",\"pushType\":1,\"versionCode\":%d,"
            + "\"googleplayUrl\":\"market://details?id=com.nordetix.picflow\"}";
    /**
     * One test rewrites the exact substring "\"displayType\":2" with String.replace, so that text
     * must stay as written here or the test silently keeps displayType 2.
     */
    private static final String ACTIVATE = "{\"displayType\":2,\"iconUrl\":\"http://api.example/images/icon.png\","
            + "\"pictureUrl\":\"http://api.example/images/banner.png\",\"title\":\"Come back\",\"desc\":\"New effects\","
            + "\"pushType\":3}";

    private Application app;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Delivers a push as the push service does and runs the service the receiver starts. */
    private InAppGcmService push(String json) {
        // The broadcast is aimed at this package and carries the category of this package's name,
        // with the payload under the "extra" key.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .setPackage(app.getPackageName()).putExtra("extra", json));
        // Idling the main looper delivers the broadcast, so the receiver has run before the
        // started service is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        // This proves the receiver started the app's own service class rather than the library's
        // class of the same simple name.
        assertEquals(InAppGcmService.class.getName(), started.getComponent().getClassName());
        InAppGcmService service = Robolectric.buildIntentService(InAppGcmService.class, started).create().get();
        // Calling the handler directly runs the work synchronously on the test thread, so the
        // notifications exist as soon as push returns.
        service.onHandleIntent(started);
        return service;
    }

    @Test
    public void newVersionPushPostsTheServedIconAndOpensTheStoreLink() {
        push(String.format(NEW_VERSION, 99));
        // The shadow returns null for an id with nothing posted, and the later dereference would
        // then fail the test.
        Notification notification = shadowOf(notifications).getNotification(1);
        assertNotNull(notification.extras.getParcelable(Notification.EXTRA_LARGE_ICON));
        // getSavedIntent unwraps the PendingIntent to the Intent a tap would send.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals("market://details?id=com.nordetix.picflow", tap.getDataString());
    }

    @Test
    public void newVersionPushNotAboveTheInstalledVersionPostsNothing() {
        push(String.format(NEW_VERSION, 10));
        assertNull(shadowOf(notifications).getNotification(1));
    }

    @Test
    public void activatePushOpensTheHomeScreen() {
        push(ACTIVATE);
        Intent tap = shadowOf(shadowOf(notifications).getNotification(3).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void handledPushLeavesTheServiceToStopWithItsQueueAndAnUnknownDisplayTypeShowsNothing() {
        // displayType 3 is not a known display type, so the manager must end up with no
        // notifications at all.
        push(ACTIVATE.replace("\"displayType\":2", "\"displayType\":3"));
        assertEquals(0, shadowOf(notifications).size());
        // The handler must not call stopSelf itself. Because it is run directly, the shadow's flag
        // stays false unless the code asks to stop.
        assertFalse(shadowOf(push(ACTIVATE)).isStoppedBySelf());
        Intent intent = new Intent(app, com.google.android.gcm.InAppGcmService.class).putExtra("extra", ACTIVATE);
        // The same stop check is made for the library's service, whose handler is reached through
        // reflection.
        com.google.android.gcm.InAppGcmService library =
                Robolectric.buildIntentService(com.google.android.gcm.InAppGcmService.class, intent).create().get();
        invoke(library, intent);
        assertFalse(shadowOf(library).isStoppedBySelf());
    }

    @Test
    public void pushWithAMissingKeyShowsNothing() {
        // This payload lacks iconUrl and other keys the full payloads carry, and parsing it must
        // post nothing.
        push("{\"displayType\":1,\"title\":\"no icon\",\"desc\":\"\",\"pushType\":3}");
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void libraryServiceTakesTheAppsOperation() {
        Intent intent = new Intent(app, com.google.android.gcm.InAppGcmService.class).putExtra("extra", ACTIVATE);
        com.google.android.gcm.InAppGcmService service =
                Robolectric.buildIntentService(com.google.android.gcm.InAppGcmService.class, intent).create().get();
        // The library service, given the activate payload, is expected to post notification 3 that
        // opens MainActivity, just as the app's own service does.
        invoke(service, intent);
        Intent tap = shadowOf(shadowOf(notifications).getNotification(3).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
    }

    private static void invoke(android.app.IntentService service, Intent intent) {
        try {
            // getDeclaredMethod searches only the runtime class itself, so this finds
            // onHandleIntent only when that class declares it rather than inheriting it.
            java.lang.reflect.Method handle = service.getClass().getDeclaredMethod("onHandleIntent", Intent.class);
            handle.setAccessible(true);
            handle.invoke(service, intent);
        } catch (ReflectiveOperationException e) {
            // Any lookup or invocation failure is turned into an AssertionError so that the test
            // fails.
            throw new AssertionError(e);
        }
    }
}
