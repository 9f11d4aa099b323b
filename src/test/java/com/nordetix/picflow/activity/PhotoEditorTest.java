/*
 * Tests the photo editor that SortActivity opens over a photo. It covers the 640 by 640 edit area
 * and the photo strip, pan and rotate with confirm and cancel, flip and text stickers, and cloning
 * an edit. It also covers the gesture matrix maths, the landscape layout, thread use and text
 * sticker editing. setUp opens SortActivity through SortActivityTest.open and edits the first
 * photo. edit requests the edit view and waits until the bean at that position has a matrix helper
 * and a finished bitmap. Confirm goes through the menu and cancel through onBackPressed, and steps
 * that post work idle the main looper before checking.
 */
package com.nordetix.picflow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.nordetix.host.Host;
import com.nordetix.picflow.R;
import com.nordetix.picflow.Waits;
import com.nordetix.picflow.adapter.SortGridAdapter;
import com.nordetix.picflow.bean.ImageEditBean;
import com.nordetix.picflow.sticker.StickerView;
import com.nordetix.picflow.sticker.text.TextEditActivity;
import com.nordetix.picflow.util.ImageDstUtils;
import com.nordetix.picflow.util.MatrixImageGestureOperationHelper;
import com.nordetix.picflow.widget.MyRecyclerView;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhotoEditorTest {
    /**
     * Both fields are replaced when the landscape test reopens the activity, so the helpers read
     * whichever adapter is current.
     */
    private SortActivity activity;
    private SortGridAdapter adapter;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        activity = SortActivityTest.open(new ArrayList<String>());
        adapter = (SortGridAdapter) ((GridView) activity.findViewById(R.id.mDragGridView)).getAdapter();
        edit(0);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void edit(final int position) throws Exception {
        // The flag is set before every showImageEditView call, including re-edits after a confirm
        // or a back.
        activity.isSortRequestImageEdit(true);
        activity.showImageEditView(position);
        Waits.until("the photo", () -> bean(position).getMatrixHelper() != null && !bean(position).isInitBitmap());
        idle();
    }

    private ImageEditBean bean(int position) {
        return adapter.getItem(position);
    }

    private static float[] values(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }

    private static void touch(View view, int action, float x, float y, long time) {
        // Each event uses one time as both its down time and its event time, with a zero meta
        // state, and goes through dispatchTouchEvent so that parent views see it first.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
    }

    @Test
    public void opensThePhotoOnThe640AreaWithTheStripOfAllPhotos() {
        View area = activity.findViewById(R.id.editArea);
        assertEquals(640, area.getLayoutParams().width);
        assertEquals(640, area.getLayoutParams().height);
        assertTrue(area.isShown());
        // Even the smaller first photo is expected to load at no less than 640 on each side.
        assertTrue(bean(0).getSrcBitmap().getWidth() >= 640 && bean(0).getSrcBitmap().getHeight() >= 640);
        RecyclerView strip = (RecyclerView) activity.findViewById(R.id.mGallery);
        // The strip's first child is expected to hold one item per photo, three here.
        assertEquals(3, ((ViewGroup) strip.getChildAt(0)).getChildCount());
    }

    @Test
    public void panRotateConfirmKeepsAndCancelRestores() throws Exception {
        // filling the area leaves the wider photo room to pan across
        activity.onBackPressed();
        activity.findViewById(R.id.fitFill).performClick();
        edit(0);
        // through the area, as the screen sends it: the sticker layer on top lets it through to the photo
        View photo = activity.findViewById(R.id.editArea);
        float[] before = values(bean(0).getMatrixHelper().getMatrix());
        long now = SystemClock.uptimeMillis();
        // A drag of 100 by 120 pixels in two moves; only the horizontal translation is compared,
        // with a 0.01 tolerance.
        touch(photo, MotionEvent.ACTION_DOWN, 100, 100, now);
        touch(photo, MotionEvent.ACTION_MOVE, 150, 160, now + 50);
        touch(photo, MotionEvent.ACTION_MOVE, 200, 220, now + 100);
        touch(photo, MotionEvent.ACTION_UP, 200, 220, now + 150);
        assertNotEquals(before[Matrix.MTRANS_X], values(bean(0).getMatrixHelper().getMatrix())[Matrix.MTRANS_X], 0.01f);

        activity.findViewById(R.id.rotate).performClick();
        // A single rotate click gives 90 degrees.
        assertEquals(90f, bean(0).getMatrixHelper().getRotate(), 0.01f);
        shadowOf(activity).clickMenuItem(R.id.menu_confirm);
        // The short sleep and idle let the confirm's posted work finish; the thumbnail is then
        // expected to be as wide as the 640 area.
        Thread.sleep(20);
        idle();
        assertTrue(bean(0).isEdit());
        assertEquals(640, bean(0).getThumbnail().getWidth());

        edit(0);
        activity.findViewById(R.id.rotate).performClick();
        // Back after a second rotate cancels that rotate: the helper is expected to return to the
        // confirmed 90 degrees, not 180, and the grid shows again.
        activity.onBackPressed();
        idle();
        assertEquals(90f, bean(0).getMatrixHelper().getRotate(), 0.01f);
        assertTrue(activity.findViewById(R.id.mDragGridView).isShown());
    }

    @Test
    public void rotationFlipAndAStickerShowInTheThumbnailAndTheVideoFrame() throws Exception {
        // the first photo is 320x240 and blue: fitted, it leaves empty bands above and below
        activity.findViewById(R.id.rotate).performClick();
        activity.findViewById(R.id.filp).performClick();
        // After the rotate, the flip is expected to count as a vertical reversal; without a
        // rotate, the copy test below sees a horizontal one.
        assertTrue(bean(0).isImageVerticalReverse());
        activity.findViewById(R.id.text).performClick();
        TextEditActivity.TextStickerInfo info = new TextEditActivity.TextStickerInfo();
        info.text = "Hi";
        info.textColor = 0xffff0000;
        info.background = 0xffffffff;
        info.gravity = android.view.Gravity.CENTER;
        // Feeding a result into the text button's request is what adds the sticker;
        // TextEditActivity itself never runs.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra(TextEditActivity.RESULT_KEY_TEXT_STICKER_INFO, info));
        idle();
        shadowOf(activity).clickMenuItem(R.id.menu_confirm);
        Thread.sleep(20);
        idle();

        android.graphics.Bitmap thumbnail = bean(0).getThumbnail();
        // the sticker, red text on white, covers the middle of the blue photo
        assertTrue(android.graphics.Color.red(thumbnail.getPixel(320, 320)) > 200);
        // Row 10 is blue and column 10 at mid height is fully transparent. After the rotate, the
        // 320x240 photo stands 640 tall and 480 wide, so the empty bands move to the left and
        // right sides.
        int top = thumbnail.getPixel(320, 10);
        assertTrue(Integer.toHexString(top), android.graphics.Color.blue(top) > 200 && android.graphics.Color.red(top) < 100);
        assertEquals(0, android.graphics.Color.alpha(thumbnail.getPixel(10, 320)));

        // Next, then save, renders each photo as a frame; the first frame is read back from 0.jpg
        // in the temp folder.
        shadowOf(activity).clickMenuItem(R.id.menu_next);
        idle();
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        final File frame = new File(com.nordetix.picflow.constants.Constants.SAVE_PATH_TEMP, "0.jpg");
        // the video is made after the frames: wait for it, so that no work is left behind
        Waits.until("the video", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith(".mp4"));
        android.graphics.Bitmap written = android.graphics.BitmapFactory.decodeFile(frame.getPath());
        int middle = written.getPixel(320, 320);
        assertTrue(Integer.toHexString(middle), android.graphics.Color.red(middle) > 200);
        // The side band, transparent in the thumbnail, is expected to hold no strong blue in the
        // written frame.
        int side = written.getPixel(10, 320);
        assertTrue(Integer.toHexString(side), android.graphics.Color.blue(side) < 100);
    }

    @Test
    public void aCopyKeepsTheFlipAndFilterOfItsPhoto() throws Exception {
        activity.findViewById(R.id.filp).performClick();
        // Flip without a rotate counts as a horizontal reversal; the clone must keep the flip, the
        // filter position and the sticker list.
        bean(0).setFilterPosition(2);
        StickerView.ViewImage sticker = new StickerView.ViewImage();
        bean(0).getTextStickerList().add(sticker);
        ImageEditBean copy = bean(0).clone();
        assertTrue(copy.isImageHorizontalReverse());
        assertEquals(2, copy.getFilterPosition());
        assertEquals(1, copy.getTextStickerList().size());
        // The clone's sticker is a different object from the original's, so the list is copied
        // element by element.
        assertNotSame(sticker, copy.getTextStickerList().get(0));
    }

    @Test
    public void gesturesClampAndPivotFromWhereThePhotoIsNow() {
        Bitmap photo = Bitmap.createBitmap(1280, 960, Bitmap.Config.ARGB_8888);
        MatrixImageGestureOperationHelper helper = new MatrixImageGestureOperationHelper(
                ImageDstUtils.getBitmapCenterFillMatrix(photo, new Rect(0, 0, 640, 640), 0), 1280, 960);
        helper.translate(50, 0);
        helper.scale(1.2f, 1.2f);
        float[] centre = { 640, 480 };
        helper.getMatrix().mapPoints(centre);
        assertEquals(370, centre[0], 0.5f);

        // After recover, a 500 pixel pan is clamped. Filled into the 640 area, the photo is about
        // 853 wide, so its left edge stops at 0 instead of moving right.
        helper.recover();
        helper.translate(500, 0);
        RectF bounds = new RectF(0, 0, 1280, 960);
        helper.getMatrix().mapRect(bounds);
        assertEquals(0, bounds.left, 0.5f);
    }

    @Test
    public void editorFitsItsLandscapeScreenAndTheStripWrapsItsRowWithoutLeavingPools() throws Exception {
        // Counts live threads named pool-, the default name for threads of
        // java.util.concurrent.Executors pools; switching photos must leave that count unchanged.
        long pools = pools();
        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.mGallery)).getChildAt(0);
        strip.getChildAt(1).performClick();
        Waits.until("the second photo", () -> bean(1).getMatrixHelper() != null && !bean(1).isInitBitmap());
        strip.getChildAt(2).performClick();
        Waits.until("the third photo", () -> bean(2).getMatrixHelper() != null && !bean(2).isInitBitmap());
        assertEquals(pools, pools());

        // A bare MyRecyclerView with no items, measured 300 wide against an AT_MOST height of
        // 5000, wraps to its rows and so takes height 0.
        MyRecyclerView row = new MyRecyclerView(activity);
        row.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        assertEquals(0, row.getMeasuredHeight());

        // Switching to landscape needs a new activity, so both the activity and the adapter fields
        // are reassigned.
        RuntimeEnvironment.setQualifiers("+land");
        activity = SortActivityTest.open(new ArrayList<String>());
        adapter = (SortGridAdapter) ((GridView) activity.findViewById(R.id.mDragGridView)).getAdapter();
        edit(0);
        View area = activity.findViewById(R.id.editArea);
        // The translation is expected to equal half the height the scale adds; a scale of 0.8, for
        // example, gives (512 - 640) / 2, which is -64.
        assertEquals((area.getScaleY() * 640 - 640) / 2, area.getTranslationY(), 0.5f);
    }

    private static long pools() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("pool-")).count();
    }

    @Test
    public void switchingPhotosInTheStripKeepsEachEdit() throws Exception {
        activity.findViewById(R.id.rotate).performClick();
        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.mGallery)).getChildAt(0);
        strip.getChildAt(1).performClick();
        Waits.until("the second photo", () -> bean(1).getMatrixHelper() != null && !bean(1).isInitBitmap());
        // Each bean keeps its own matrix helper: the second photo opens unrotated, and the first
        // still reads 90 after switching back.
        assertEquals(0f, bean(1).getMatrixHelper().getRotate(), 0.01f);
        strip.getChildAt(0).performClick();
        idle();
        assertEquals(90f, bean(0).getMatrixHelper().getRotate(), 0.01f);
    }

    @Test
    public void textStickerIsAddedEditedByDoubleTapAndDeletedAfterConfirm() {
        activity.findViewById(R.id.text).performClick();
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(TextEditActivity.class.getName(), request.getComponent().getClassName());
        TextEditActivity.TextStickerInfo info = new TextEditActivity.TextStickerInfo();
        info.text = "Hello";
        info.textColor = 0xff000000;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra(TextEditActivity.RESULT_KEY_TEXT_STICKER_INFO, info));
        idle();
        assertEquals(1, bean(0).getTextStickerList().size());
        StickerView.ViewImage sticker = bean(0).getTextStickerList().get(0);
        View text = sticker.getView();
        // Child 1 of the edit area is the sticker layer, and the taps go to it directly.
        View stickers = ((ViewGroup) activity.findViewById(R.id.editArea)).getChildAt(1);

        float x = 320;
        float y = 320;
        long now = SystemClock.uptimeMillis();
        // Two taps on the centre with downs 90 ms apart make a double tap, which is expected to
        // open TextEditActivity with the sticker's current info.
        touch(stickers, MotionEvent.ACTION_DOWN, x, y, now);
        touch(stickers, MotionEvent.ACTION_UP, x, y, now + 30);
        touch(stickers, MotionEvent.ACTION_DOWN, x, y, now + 90);
        touch(stickers, MotionEvent.ACTION_UP, x, y, now + 120);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals("Hello", ((TextEditActivity.TextStickerInfo) edit.getSerializableExtra("text_sticker_info")).text);
        info.text = "Bye";
        shadowOf(activity).receiveResult(edit, Activity.RESULT_OK,
                new Intent().putExtra(TextEditActivity.RESULT_KEY_TEXT_STICKER_INFO, info));
        idle();
        // The edit updates the same view in place, so the reference taken earlier now shows the
        // new text.
        assertEquals("Bye", ((TextView) text).getText().toString());

        // The sticker is centred, so its top-left corner is ((640 - width) / 2, (640 - height) /
        // 2); a touch there is expected to raise a delete confirmation.
        float left = (640 - text.getWidth()) / 2f;
        float top = (640 - text.getHeight()) / 2f;
        touch(stickers, MotionEvent.ACTION_DOWN, left, top, now + 1000);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Agreeing to delete leaves the bean's list unchanged; the sticker leaves the list only
        // once the edit is confirmed from the menu.
        assertEquals(1, bean(0).getTextStickerList().size());
        shadowOf(activity).clickMenuItem(R.id.menu_confirm);
        idle();
        assertFalse(bean(0).getTextStickerList().contains(sticker));
    }
}
