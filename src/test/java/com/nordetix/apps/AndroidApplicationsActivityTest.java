package com.nordetix.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.nordetix.host.LocalServer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AndroidApplicationsActivityTest {

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
        }
    }

    @After
    public void tearDown() {
        LocalServer.down = false;
    }

    private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void listComesFromTheServerAndATapLogsTheClickAndOpensTheStorePage() throws Exception {
        ActivityController<AndroidApplicationsActivity> controller =
                Robolectric.buildActivity(AndroidApplicationsActivity.class).setup();
        final ListView list = (ListView) controller.get().findViewById(R.id.lv_apps);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());

        shadowOf(list).performItemClick(0);
        Intent store = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("market://details?id=com.example.collage", store.getDataString());
        waitFor(() -> LocalServer.REQUESTS.toString().contains("clickLog.do {\"appId\":101"));
        assertTrue(LocalServer.REQUESTS.toString().contains("clickLog.do {\"appId\":101"));
    }
}
