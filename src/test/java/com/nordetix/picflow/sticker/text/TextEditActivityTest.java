/*
 * Robolectric tests for the text sticker editor. Each test types text, sets gravity, font and
 * colours through the editor's tabs, confirms, and reads the TextStickerInfo serialized into the
 * result intent. setUp builds a fresh activity for each test. Tab switches go through idle so work
 * posted to the main looper settles before views are looked up. A confirmed style is also written
 * to "sticker_text.pref", and passing a saved info back in reopens the editor with that style.
 */
package com.nordetix.picflow.sticker.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nordetix.host.Host;
import com.nordetix.picflow.R;
import com.nordetix.picflow.Waits;
import com.nordetix.picflow.bean.FontBean;
import com.nordetix.picflow.db.DatabaseHelper;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextEditActivityTest {
    private TextEditActivity activity;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        activity = Robolectric.buildActivity(TextEditActivity.class).setup().get();
    }

    private static void idle() {
        // This runs tasks posted to the main looper, such as tab content that is built after a
        // click.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tab(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Each call re-reads the result intent. It throws if the activity set no result.
     */
    private TextEditActivity.TextStickerInfo result() {
        return (TextEditActivity.TextStickerInfo) shadowOf(activity).getResultIntent()
                .getSerializableExtra(TextEditActivity.RESULT_KEY_TEXT_STICKER_INFO);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The event is built at a single point with down time and event time both set to now and
        // no meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void confirmReturnsTheTextWithItsStyleAndSavesTheStyle() {
        EditText text = (EditText) activity.findViewById(R.id.et_text);
        text.setText("Hello");
        // The first click gives centre gravity, and two more clicks bring it to left.
        activity.findViewById(R.id.ib_text_gravity).performClick();
        assertEquals(Gravity.CENTER_HORIZONTAL, text.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        activity.findViewById(R.id.ib_text_gravity).performClick();
        activity.findViewById(R.id.ib_text_gravity).performClick();
        assertEquals(Gravity.LEFT, text.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        activity.findViewById(R.id.ib_text_confirm).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Hello", result().text);
        assertEquals(Integer.valueOf(Gravity.LEFT), result().gravity);
        // The -1 default tells a missing key apart from a saved gravity.
        assertEquals(Gravity.LEFT, activity.getSharedPreferences("sticker_text.pref", Context.MODE_PRIVATE)
                .getInt("gravity", -1));

        Intent edit = new Intent(RuntimeEnvironment.getApplication(), TextEditActivity.class)
                .putExtra("text_sticker_info", result());
        TextEditActivity again = Robolectric.buildActivity(TextEditActivity.class, edit).setup().get();
        assertEquals(Gravity.LEFT, ((EditText) again.findViewById(R.id.et_text)).getGravity()
                & Gravity.HORIZONTAL_GRAVITY_MASK);
    }

    @Test
    public void emptyTextAndCancelReturnNothing() {
        // Confirming empty text finishes the screen with RESULT_CANCELED.
        activity.findViewById(R.id.ib_text_confirm).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        TextEditActivity other = Robolectric.buildActivity(TextEditActivity.class).setup().get();
        ((EditText) other.findViewById(R.id.et_text)).setText("kept?");
        // Cancel sets no result intent even when text has been typed.
        other.findViewById(R.id.ib_edit_cancel).performClick();
        assertNull(shadowOf(other).getResultIntent());
    }

    @Test
    public void fontTabListsDefaultAndTheFontTableAndATapSetsTheFont() throws Exception {
        FontBean font = new FontBean();
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "demo.ttf");
        // The stub font is copied into app storage, and a row is added with an id, a text-font
        // flag and status 0, so the font tab can list it after the default entry.
        java.nio.file.Files.copy(new File("stubs/server/fonts/demo1.ttf").toPath(), file.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        font.setId(20100);
        font.setName("demo.ttf");
        font.setDisplayName("Demo");
        font.setFilePath(file.getPath());
        font.setTextFont(true);
        font.setStatus(0);
        DatabaseHelper.getInstance(activity).addFont(font);

        tab(R.id.btn_edit_font);
        final GridView fonts = (GridView) activity.findViewById(R.id.text_font_list);
        // The font list fills asynchronously, and a count above 1 means entries beyond the default
        // have arrived.
        Waits.until("the fonts", () -> fonts.getCount() > 1);
        shadowOf(fonts).populateItems();
        assertEquals(activity.getString(R.string.font_default_name),
                ((TextView) fonts.getChildAt(0).findViewById(R.id.listview_item_font_name)).getText().toString());
        // The demo row is found by display name because its position after the default is not
        // fixed. If it is missing, demo stays -1 and the click fails.
        int demo = -1;
        for (int i = 0; i < fonts.getChildCount(); i++) {
            if ("Demo".equals(((TextView) fonts.getChildAt(i).findViewById(R.id.listview_item_font_name)).getText().toString())) {
                demo = i;
            }
        }
        shadowOf(fonts).performItemClick(demo);
        ((EditText) activity.findViewById(R.id.et_text)).setText("Font");
        activity.findViewById(R.id.ib_text_confirm).performClick();
        assertEquals(file.getPath(), result().fontPath);

        // The download hint must open the font store.
        activity.findViewById(R.id.font_hint_download).performClick();
        assertEquals(FontActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void colourPadSetsTheTextColourTheBarItsAlphaAndTheBackgroundCanBeClear() {
        tab(R.id.btn_edit_color);
        View pad = activity.findViewById(R.id.color_picker_grid_panel);
        // A non-zero width shows the pad has been laid out, which the coordinate touches below
        // need.
        assertTrue(pad.getWidth() > 0);
        // Touching the left edge at mid-height picks the text colour, which the final assertion
        // expects to be red.
        touch(pad, MotionEvent.ACTION_DOWN, 0, pad.getHeight() / 2f);
        touch(pad, MotionEvent.ACTION_UP, 0, pad.getHeight() / 2f);
        ((SeekBar) activity.findViewById(R.id.color_seekbar)).setProgress(50);
        // After this switch to the outer colour, the right-edge touch and progress 0 must leave
        // textColor unchanged, as the assertions show.
        activity.findViewById(R.id.text_color_outter).performClick();
        touch(pad, MotionEvent.ACTION_DOWN, pad.getWidth() - 1, pad.getHeight() / 2f);
        touch(pad, MotionEvent.ACTION_UP, pad.getWidth() - 1, pad.getHeight() / 2f);
        ((SeekBar) activity.findViewById(R.id.color_seekbar)).setProgress(0);
        tab(R.id.btn_edit_bg);
        activity.findViewById(R.id.btn_transparent).performClick();
        ((EditText) activity.findViewById(R.id.et_text)).setText("Colour");
        activity.findViewById(R.id.ib_text_confirm).performClick();

        int color = result().textColor;
        // OR-ing in full alpha compares only the RGB part, so the alpha set by the bar is checked
        // separately.
        assertEquals(Color.RED, color | 0xff000000);
        assertEquals(127, Color.alpha(color));
        // The transparent button must give the background an alpha of 0.
        assertEquals(0, Color.alpha(result().background));
    }
}
