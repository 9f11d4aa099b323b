/*
 * Checks the OpenGL filter classes under Robolectric. It runs a configured filter through
 * NoCropFilter, loads every filter index the app lists, and runs the special and adjust filters.
 * Each run takes a 40x30 red bitmap with one blue pixel at (3, 2). It must return a new bitmap of
 * the same size and leave that input unchanged.
 */
package com.nordetix.filter.opengl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.nordetix.picflow.bean.NoCropFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FilterLibraryTest {
    /**
     * The filter indices the app offers; each must load from its config and report the same index
     * back.
     */
    private static final int[] APP_FILTERS = { 2, 3, 4, 5, 6, 14, 23, 24, 42, 44, 50, 59, 63, 81, 82, 92, 96, 128,
            131, 133, 134, 136, 140, 143, 144, 147, 149, 151, 157, 242 };
    private final Context context = RuntimeEnvironment.getApplication();

    private static Bitmap source() {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 40, 10));
        // The single odd pixel shows both that the input survives and where the output puts the
        // source rows.
        bitmap.setPixel(3, 2, Color.rgb(1, 2, 250));
        return bitmap;
    }

    private static void assertSameSizeAndInputKept(Bitmap in, Bitmap out) {
        // Both input pixels are rechecked after filtering, so a filter that wrote into its source
        // would fail even if it returned a new bitmap.
        assertNotSame(in, out);
        assertEquals(in.getWidth(), out.getWidth());
        assertEquals(in.getHeight(), out.getHeight());
        assertEquals(Color.rgb(1, 2, 250), in.getPixel(3, 2));
        assertEquals(Color.rgb(200, 40, 10), in.getPixel(0, 0));
    }

    @Test
    public void configFilterRunsThroughTheGpuAndGivesAnOpaqueCopy() throws Exception {
        Bitmap in = source();
        Bitmap out = new NoCropFilter(2, 0, 0).filterBitmap(context, in);
        assertSameSizeAndInputKept(in, out);
        assertFalse(out.hasAlpha());
        // the GPU stand-in hands back the source pixels, row 0 first
        assertEquals(Color.rgb(1, 2, 250), out.getPixel(3, 2));
    }

    @Test
    public void everyFilterOfTheListLoadsFromItsConfig() throws Exception {
        for (int index : APP_FILTERS) {
            // Loading goes by index through NoCropFilter.OPTS; a null result fails with the index
            // as the message.
            Filter filter = Filter.getFilterByIndex(context, index, NoCropFilter.OPTS);
            assertNotNull(String.valueOf(index), filter);
            assertEquals(index, filter.getFilterIndex());
        }
    }

    @Test
    public void specialAndAdjustFiltersGiveANewBitmapOfTheSameSize() {
        Bitmap in = source();
        // Only the size and the untouched input are checked for these filters, not the filtered
        // pixels.
        assertSameSizeAndInputKept(in, new OpenGLSpecialFilter(SpecialFilter.BLUR).filterBitmap(context, in, false));
        assertSameSizeAndInputKept(in, new OpenGLSpecialFilter(SpecialFilter.SHARPEN).filterBitmap(context, in, false));
        OpenGLImageAdjustFilter adjust = new OpenGLImageAdjustFilter(NoCropFilter.OPTS);
        // Brightness and blur are both set before the single filterBitmap call on the adjust
        // filter.
        adjust.setBrightness(60);
        adjust.setBlur(20);
        assertSameSizeAndInputKept(in, adjust.filterBitmap(context, in, false));
    }
}
