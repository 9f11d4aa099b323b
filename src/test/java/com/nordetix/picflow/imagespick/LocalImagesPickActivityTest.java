/*
 * Robolectric tests for the album picker screen. Each test opens the activity with a pick type and
 * a count of photos already held, taps grid cells through the shadow, and then checks three
 * things: the counter text, the toast at the limit, and where the picked paths go on done. In
 * normal mode the paths go to SortActivity; in add-photo mode they come back as a RESULT_OK
 * intent. setUp renames a camera file to a .gif so the grid can be shown to leave gifs out. Some
 * tests lower the static photo limit, and tearDown restores it so the change does not leak into
 * later tests.
 */
package com.nordetix.picflow.imagespick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordetix.host.Host;
import com.nordetix.picflow.R;
import com.nordetix.picflow.activity.SortActivity;
import com.nordetix.picflow.constants.Constants;
import com.nordetix.picflow.util.ImageLoaderHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LocalImagesPickActivityTest {
    /**
     * JUnit builds a new instance for each test, so this captures the limit before any test body
     * changes it.
     */
    private final int max = Constants.MAX_SELECTED_ALBUM_PHOTO;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        // This gives the camera folder a gif, which the first test expects to be missing from the
        // grid.
        new File(camera, "IMG_0001.jpg").renameTo(new File(camera, "moving.gif"));
    }

    @After
    public void tearDown() {
        Constants.MAX_SELECTED_ALBUM_PHOTO = max;
    }

    private static LocalImagesPickActivity open(String type, int count) {
        // PHOTO_COUNT is the number of photos already held. In add-photo mode the room left is the
        // limit minus this count.
        Intent intent = new Intent().setType(type).putExtra(Constants.PHOTO_COUNT, count);
        return Robolectric.buildActivity(LocalImagesPickActivity.class, intent).setup().get();
    }

    private static String path(GridView grid, int position) {
        // The cast assumes the adapter's items are MediaData.
        return ((com.nordetix.apps.bean.MediaData) grid.getAdapter().getItem(position)).getPath();
    }

    @Test
    public void picksAndUnpicksTheDevicesPhotosInPickOrderGifsLeftOut() {
        LocalImagesPickActivity activity = open(Constants.AlbumPickType.TYPE_NORMAL, 0);
        GridView grid = (GridView) activity.findViewById(R.id.image_grid);
        assertEquals(3, grid.getNumColumns());
        // Two items remain once the gif is left out of the grid.
        assertEquals(2, grid.getAdapter().getCount());
        String first = path(grid, 0);
        String second = path(grid, 1);
        assertFalse(first.endsWith(".gif") || second.endsWith(".gif"));

        // Tracing the four taps: cell 0 is picked, cell 1 is picked, cell 0 is unpicked, then cell
        // 0 is picked again. Two photos end up picked, with second ahead of first.
        shadowOf(grid).performItemClick(0);
        shadowOf(grid).performItemClick(1);
        shadowOf(grid).performItemClick(0);
        shadowOf(grid).performItemClick(0);
        TextView count = (TextView) activity.findViewById(R.id.pick_count);
        assertEquals("2 / " + Constants.MAX_SELECTED_ALBUM_PHOTO, count.getText().toString());

        activity.findViewById(R.id.pick_done).performClick();
        Intent sort = shadowOf(activity).getNextStartedActivity();
        assertEquals(SortActivity.class.getName(), sort.getComponent().getClassName());
        // The paths follow pick order, not grid order.
        assertEquals(Arrays.asList(second, first), sort.getStringArrayListExtra(Constants.PARAM_PATHS));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void stickerLoadingMakesItsCacheFolder() {
        ImageLoaderHelper.getInstance().displaySticker("file:///none.png", new ImageView(RuntimeEnvironment.getApplication()), null);
        assertTrue(new File(Constants.STICKER_PATH).isDirectory());
    }

    @Test
    public void theLimitHoldsAndDoneWithNothingPickedStays() {
        // The limit is lowered before the activity is built, so the limit of 1 is already in place
        // when the activity starts.
        Constants.MAX_SELECTED_ALBUM_PHOTO = 1;
        LocalImagesPickActivity activity = open(Constants.AlbumPickType.TYPE_NORMAL, 0);
        // Done with nothing picked must start nothing and keep the screen open.
        activity.findViewById(R.id.pick_done).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        GridView grid = (GridView) activity.findViewById(R.id.image_grid);
        shadowOf(grid).performItemClick(0);
        // This second pick goes over the limit of 1, so it raises the limit toast and the counter
        // stays at "1 / 1".
        shadowOf(grid).performItemClick(1);
        assertEquals(activity.getString(R.string.toast_to_max_photos, 1), ShadowToast.getTextOfLatestToast());
        assertEquals("1 / 1", ((TextView) activity.findViewById(R.id.pick_count)).getText().toString());
    }

    @Test
    public void addPhotoModeHandsThePathsBackWithinTheRoomLeft() {
        // A count of max - 1 leaves room for one more photo, so the second tap is refused and only
        // the first path comes back.
        LocalImagesPickActivity activity = open(Constants.AlbumPickType.TYPE_ADD_PHOTO, Constants.MAX_SELECTED_ALBUM_PHOTO - 1);
        GridView grid = (GridView) activity.findViewById(R.id.image_grid);
        shadowOf(grid).performItemClick(0);
        shadowOf(grid).performItemClick(1);
        activity.findViewById(R.id.pick_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<String> paths = shadowOf(activity).getResultIntent().getStringArrayListExtra(Constants.PARAM_PATHS);
        assertEquals(Arrays.asList(path(grid, 0)), paths);
    }

    @Test
    public void withoutExternalStorageTheNoCardDialogShows() {
        // The storage state is set to removed before the activity starts, so the no-card dialog
        // shows during startup.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        LocalImagesPickActivity activity = open(Constants.AlbumPickType.TYPE_NORMAL, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.no_sdcard_dialog_string), shadowOf(dialog).getMessage().toString());
    }
}
