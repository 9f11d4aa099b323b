/*
 * Walks through the photo editor's filter tool. It opens SortActivity, edits the first photo and
 * opens the filter list. Then it applies entry 1, taps entry 0 to get the original back, and
 * closes the tool. Each filtering step finishes in the background, so the test waits with
 * Waits.until on the bean's filter state and on the progress bar being hidden.
 */
package com.nordetix.picflow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.nordetix.host.Host;
import com.nordetix.picflow.R;
import com.nordetix.picflow.Waits;
import com.nordetix.picflow.adapter.SortGridAdapter;
import com.nordetix.picflow.bean.ImageEditBean;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FilterListTest {

    @Test
    public void filterToolListsTheFiltersAndFiltersThePhotoOriginGivesItBack() throws Exception {
        Host.setUp();
        SortActivity activity = SortActivityTest.open(new ArrayList<String>());
        final ImageEditBean bean = ((SortGridAdapter) ((GridView) activity.findViewById(R.id.mDragGridView))
                .getAdapter()).getItem(0);
        activity.showImageEditView(0);
        // The photo counts as ready once its matrix helper exists and isInitBitmap is false.
        Waits.until("the photo", () -> bean.getMatrixHelper() != null && !bean.isInitBitmap());

        activity.findViewById(R.id.filter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View list = activity.findViewById(R.id.hlv_filters);
        // The list's first child holds the entries, 31 of them. Entry 0 gives back the unfiltered
        // photo, as the later clicks show.
        ViewGroup items = (ViewGroup) ((ViewGroup) list).getChildAt(0);
        assertEquals(31, items.getChildCount());

        // The width from before filtering is kept, so the test can show that both filtering and
        // undoing keep the photo's size.
        final Bitmap unfiltered = bean.getSrcBitmap();
        items.getChildAt(1).performClick();
        Waits.until("the filtered photo", () -> bean.getFilter() != null
                && !activity.findViewById(R.id.progressBarShow).isShown());
        // The filter position follows the tapped entry: entry 1 gives position 1, and entry 0
        // later gives 0 with no filter set.
        assertEquals(1, bean.getFilterPosition());
        assertNotNull(bean.getSrcBitmap());
        assertEquals(unfiltered.getWidth(), bean.getSrcBitmap().getWidth());

        items.getChildAt(0).performClick();
        Waits.until("the original", () -> bean.getFilter() == null
                && !activity.findViewById(R.id.progressBarShow).isShown());
        assertEquals(unfiltered.getWidth(), bean.getSrcBitmap().getWidth());
        assertEquals(0, bean.getFilterPosition());

        // A second tap on the filter button closes the tool: the list leaves the layout, and the
        // edit area shows without a progress bar.
        activity.findViewById(R.id.filter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.findViewById(R.id.hlv_filters));
        assertTrue(activity.findViewById(R.id.editArea).isShown());
        assertFalse(activity.findViewById(R.id.progressBarShow).isShown());
    }
}
