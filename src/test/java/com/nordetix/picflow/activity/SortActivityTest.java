/*
 * Robolectric tests for the photo sort screen, which lists the picked photos in a draggable grid
 * before the preview. setUp opens the screen through open, which the other activity tests reuse.
 * It then measures and lays out the grid at 480 by 800 pixels so item views exist for clicks and
 * touches. Tests compare the adapter's order of image paths with the paths list that open filled
 * in. They cover reordering, delete and duplicate, fit and fill, adding photos, and going back.
 */
package com.nordetix.picflow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.nordetix.host.Host;
import com.nordetix.picflow.R;
import com.nordetix.picflow.Waits;
import com.nordetix.picflow.adapter.SortGridAdapter;
import com.nordetix.picflow.constants.Constants;
import com.nordetix.picflow.imagespick.LocalImagesPickActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SortActivityTest {
    /**
     * Filled by open with the three camera paths, in the order given to the screen. Tests use it
     * as the expected photo order.
     */
    private final ArrayList<String> paths = new ArrayList<String>();
    private SortActivity activity;
    private GridView grid;
    private SortGridAdapter adapter;

    /** Opens the sort screen with the device's three photos and waits for their thumbnails. */
    public static SortActivity open(List<String> paths) throws Exception {
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        // The caller's list is appended to, so the caller gets back the paths it should expect.
        // The intent carries its own copy.
        for (String name : new String[] { "IMG_0001.jpg", "IMG_0002.jpg", "IMG_0003.jpg" }) {
            paths.add(new File(camera, name).getPath());
        }
        Intent intent = new Intent().putStringArrayListExtra(Constants.PARAM_PATHS, new ArrayList<String>(paths));
        final SortActivity sort = Robolectric.buildActivity(SortActivity.class, intent).setup().get();
        final GridView grid = (GridView) sort.findViewById(R.id.mDragGridView);
        // The adapter fills only after setup, so this polls until it holds all three photos.
        Waits.until("the thumbnails", () -> grid.getAdapter().getCount() == 3);
        return sort;
    }

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        activity = open(paths);
        grid = (GridView) activity.findViewById(R.id.mDragGridView);
        adapter = (SortGridAdapter) grid.getAdapter();
        // The grid creates its child views only when laid out, and the tests reach items through
        // getChildAt.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
    }

    /**
     * Image paths by adapter position, rebuilt on every call so it reflects the current order.
     */
    private List<String> order() {
        List<String> order = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            order.add(adapter.getItem(i).getImagePath());
        }
        return order;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tapItemThen(int position, int action) {
        shadowOf(grid).performItemClick(position);
        // A tap on an item opens a popup of actions. The action is clicked in the application's
        // latest popup window, then the looper is drained.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(action).performClick();
        idle();
    }

    @Test
    public void opensWithThePickedPhotosInOrderWithThumbnails() {
        assertEquals(paths, order());
        for (int i = 0; i < adapter.getCount(); i++) {
            assertNotNull(adapter.getItem(i).getThumbnail());
        }
    }

    @Test
    public void dragMovesAPhotoAndThePreviewFollowsTheOrder() {
        View from = grid.getChildAt(0);
        View to = grid.getChildAt(2);
        long now = SystemClock.uptimeMillis();
        // Down on the first child, a long click to begin the drag, a move into the third child,
        // and an up to drop it there.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from.getX() + 1, from.getY() + 1, 0));
        grid.getOnItemLongClickListener().onItemLongClick(grid, from, 0, 0);
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, to.getX() + 5, to.getY() + 5, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, to.getX() + 5, to.getY() + 5, 0));
        idle();
        // Dropping the first photo on the third slot moves it to index 2 and shifts the second
        // photo to index 0.
        assertEquals(paths.get(0), order().get(2));
        assertEquals(paths.get(1), order().get(0));

        // After menu_next the preview's timeline is shown and the grid is hidden.
        shadowOf(activity).clickMenuItem(R.id.menu_next);
        idle();
        assertTrue(activity.findViewById(R.id.progressView).isShown());
        assertFalse(grid.isShown());
    }

    @Test
    public void deleteAsksFirstAndDuplicateStopsAtTheLimit() {
        // The second photo's delete button only asks first. The photo goes only once the dialog's
        // positive button is pressed.
        grid.getChildAt(1).findViewById(R.id.delete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, adapter.getCount());
        assertFalse(order().contains(paths.get(1)));

        // Duplicating places the copy right after its original, at index 1.
        tapItemThen(0, R.id.copy);
        assertEquals(3, adapter.getCount());
        assertEquals(paths.get(0), order().get(1));

        int max = Constants.MAX_SELECTED_ALBUM_PHOTO;
        // The static limit is lowered to the current count for one copy and restored in finally,
        // so a failing assertion cannot leave the lower limit for later tests.
        Constants.MAX_SELECTED_ALBUM_PHOTO = 3;
        try {
            tapItemThen(0, R.id.copy);
        } finally {
            Constants.MAX_SELECTED_ALBUM_PHOTO = max;
        }
        // At the limit the count stays at 3, and a toast names the limit.
        assertEquals(3, adapter.getCount());
        assertEquals(activity.getString(R.string.toast_to_max_photos, 3), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editFromThePopupOpensTheEditorAndBackReturns() {
        tapItemThen(2, R.id.edit);
        assertTrue(activity.findViewById(R.id.editArea).isShown());
        activity.onBackPressed();
        idle();
        assertTrue(grid.isShown());
    }

    @Test
    public void fitFillTogglesTheIconAndEveryPhoto() {
        ImageView fitFill = (ImageView) activity.findViewById(R.id.fitFill);
        // One click sets fit 1 on every photo and switches the icon to its back image. A second
        // click restores the icon.
        fitFill.performClick();
        for (int i = 0; i < adapter.getCount(); i++) {
            assertEquals(1, adapter.getItem(i).getFit());
        }
        assertEquals(R.drawable.ic_fullscreen_back, shadowOf(fitFill.getDrawable()).getCreatedFromResId());
        fitFill.performClick();
        assertEquals(R.drawable.ic_fullscreen, shadowOf(fitFill.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void addPhotosOpensThePickerAndAppendsItsResult() throws Exception {
        activity.findViewById(R.id.addPhoto).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocalImagesPickActivity.class.getName(), pick.getComponent().getClassName());
        // The picker is told it is adding photos and is given the current count of 3.
        assertEquals(Constants.AlbumPickType.TYPE_ADD_PHOTO, pick.getType());
        assertEquals(3, pick.getIntExtra(Constants.PHOTO_COUNT, 0));

        ArrayList<String> added = new ArrayList<String>();
        added.add(paths.get(2));
        // The returned path is appended at the end, index 3, even though the same path is already
        // in the grid.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(Constants.PARAM_PATHS, added));
        Waits.until("the added photo", () -> adapter.getCount() == 4);
        assertEquals(paths.get(2), order().get(3));
    }

    @Test
    public void backWithUnsavedChangesAsksAndWithoutLeaves() throws Exception {
        // With nothing changed, back finishes the screen at once.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        SortActivity changed = open(new ArrayList<String>());
        GridView grid = (GridView) changed.findViewById(R.id.mDragGridView);
        // A second screen is opened. populateItems makes its grid create item views so a delete
        // can be clicked.
        shadowOf(grid).populateItems();
        grid.getChildAt(0).findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // After a delete, back asks with the save_content message. The screen stays open until the
        // positive button is pressed.
        changed.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(changed.getString(R.string.save_content), shadowOf(ask).getMessage().toString());
        assertFalse(changed.isFinishing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(changed.isFinishing());
    }

    @Test
    public void backFromThePreviewReturnsToTheGrid() {
        shadowOf(activity).clickMenuItem(R.id.menu_next);
        idle();
        // Back from the preview shows the grid again and starts no other activity.
        activity.onBackPressed();
        idle();
        assertTrue(grid.isShown());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
