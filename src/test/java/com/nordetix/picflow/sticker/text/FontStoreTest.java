/*
 * Robolectric tests for the font store screen and the font list request. They run against
 * LocalServer, whose static flags take the server down or replace the fonts reply, and tearDown
 * resets both flags. Network work and downloads finish asynchronously, so each check waits through
 * Waits.until on a labelled condition rather than asserting at once. setUp forgets the
 * FontUpdateManager singleton so that each test gets a fresh manager.
 */
package com.nordetix.picflow.sticker.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;

import com.nordetix.host.Host;
import com.nordetix.host.LocalServer;
import com.nordetix.picflow.R;
import com.nordetix.picflow.Waits;
import com.nordetix.picflow.bean.FontBean;
import com.nordetix.picflow.db.DatabaseHelper;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FontStoreTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        // This clears the cached singleton by its field name, so the max shown id set by the badge
        // test does not carry into other tests.
        Waits.forget(FontUpdateManager.class, "mInstance");
    }

    @After
    public void tearDown() {
        // These flags are static, so they are reset here; otherwise a failed test would leave the
        // server down for the next one.
        LocalServer.down = false;
        LocalServer.fontsReply = null;
    }

    private static GridView list(FontActivity store) {
        return (GridView) store.findViewById(R.id.listview_font_undownload);
    }

    private static FontActivity open() throws Exception {
        final FontActivity store = Robolectric.buildActivity(FontActivity.class).setup().get();
        // The helper waits until the grid has items. populateItems then lays out row views so
        // getChildAt returns real rows.
        Waits.until("the font list", () -> list(store) != null && list(store).getCount() > 0);
        shadowOf(list(store)).populateItems();
        return store;
    }

    /** The list comes from the server once a day, so the first store opened in this class sees it fail first. */
    @Test
    public void storeListsTheServersFontsOrShowsRetryWhenTheServerIsDown() throws Exception {
        // The failure path is only reachable when the store will actually send a request.
        // Otherwise the earlier list is used and the server state never matters.
        if (WebFontManager.instance().isSendRequest()) {
            LocalServer.down = true;
            final FontActivity down = Robolectric.buildActivity(FontActivity.class).setup().get();
            final View fail = down.findViewById(R.id.load_fail_layout);
            Waits.until("the fail view", fail::isShown);
            // The server comes back before retry is tapped, so the retry loads both fonts and the
            // fail view must hide.
            LocalServer.down = false;
            down.findViewById(R.id.load_fail_retry).performClick();
            Waits.until("the list", () -> list(down).getCount() == 2);
            assertFalse(fail.isShown());
        }
        FontActivity store = open();
        assertEquals(2, list(store).getCount());
        assertEquals("Demo Oblique", ((FontBean) list(store).getAdapter().getItem(0)).getDisplayName());
    }

    @Test
    public void fontListWithAnEntryLackingAFieldIsAFailure() {
        // This reply has one font entry holding only fontId, which must be treated as a failure.
        LocalServer.fontsReply = "{\"status\":10000,\"message\":\"ok\",\"fonts\":[{\"fontId\":1}]}";
        final boolean[] failed = new boolean[1];
        WatermarkGalleryRequest.instance().requestFont(new WatermarkGalleryManager.RequestCallback<NewFontRes>() {
            public void success(NewFontRes result, BaseInterface baseInterface) {
            }

            public void fail(BaseInterface baseInterface) {
                failed[0] = true;
            }
        });
        // The check runs straight after the request with no wait, so fail must be called before
        // requestFont returns.
        assertTrue(failed[0]);
    }

    @Test
    public void downloadChecksTheMd5RecordsTheFontAndTellsThePicker() throws Exception {
        final FontActivity store = open();
        final FontBean font = (FontBean) list(store).getAdapter().getItem(1);
        String md5 = font.getMd5();
        // Giving the bean a wrong md5 makes the downloaded file fail the check. That failure shows
        // the no-new-font toast and stores no database row.
        font.setMd5("0");
        list(store).getChildAt(1).findViewById(R.id.listview_item_font_download).performClick();
        Waits.until("the failed check", () -> store.getString(R.string.font_already_no_new_prompt)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, DatabaseHelper.getInstance(store).getFontById(font.getId()));

        font.setMd5(md5);
        // The row is repopulated so the second tap hits a view bound to the bean with its md5
        // restored.
        shadowOf(list(store)).populateItems();
        list(store).getChildAt(1).findViewById(R.id.listview_item_font_download).performClick();
        Waits.until("the download", () -> DatabaseHelper.getInstance(store).getFontById(font.getId()) != null);
        FontBean stored = DatabaseHelper.getInstance(store).getFontById(font.getId());
        assertTrue(stored.isDownload());
        // Row 1 serves demo2.ttf, so the stored file must have the same length as that stub.
        assertEquals(new File("stubs/server/fonts/demo2.ttf").length(), new File(stored.getFilePath()).length());
        Waits.until("the row marked done", () -> {
            shadowOf(list(store)).populateItems();
            return list(store).getChildAt(1).findViewById(R.id.listview_item_font_ok).isShown();
        });
        // After a download the store returns RESULT_OK, which lets the text editor that opened it
        // know its font list changed.
        assertEquals(Activity.RESULT_OK, shadowOf(store).getResultCode());
    }

    @Test
    public void newFontsBadgeShowsWhileTheServerHasFontsTheStoreHasNotShown() throws Exception {
        // Setting the max shown id to 20001 makes server fonts with higher ids count as new.
        // Opening the store must then clear the badge.
        FontUpdateManager.getInstance().setMaxShownFontId(20001);
        FontUpdateManager.getInstance().startRequest();
        Waits.until("the max id", () -> FontUpdateManager.getInstance().hasNewFont());
        open();
        assertFalse(FontUpdateManager.getInstance().hasNewFont());
    }
}
