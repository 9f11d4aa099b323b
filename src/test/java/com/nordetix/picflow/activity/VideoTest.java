/*
 * Robolectric tests for saving the slideshow as a video and for the video helper classes. Results
 * are checked by reading the written files back with an FFmpeg frame grabber. The main save test
 * drives the sort screen and preview to a chosen music start and length, saves, and finds the file
 * from the path in the latest toast. probe and strongest then report length, width, audio channels
 * and the dominant colour at given seconds. Other tests call RcVideoBean and RcVideo directly, and
 * check that the edit screen writes a test video when its input frames exist.
 */
package com.nordetix.picflow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.nordetix.host.Host;
import com.nordetix.host.HostMediaProvider;
import com.nordetix.picflow.R;
import com.nordetix.picflow.Waits;
import com.nordetix.picflow.constants.Constants;
import com.nordetix.video.jni.RcVideo;
import com.nordetix.video.jni.RcVideoBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    /**
     * The song used as music. Tests register it with the media provider or hand it back as the
     * picked file.
     */
    private final File song = new File(Environment.getExternalStorageDirectory(), "Music/tone.mp3");

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    private static File savedVideo() {
        String toast = ShadowToast.getTextOfLatestToast();
        // Returns null until the latest toast ends with .mp4, so Waits.until keeps polling.
        // Otherwise the path runs from the first slash, e.g. text "a /b/c.mp4" gives /b/c.mp4.
        return toast == null || !toast.endsWith(".mp4") ? null : new File(toast.substring(toast.indexOf('/')));
    }

    /** Length in ms, width, and audio channels of a video. */
    private static long[] probe(File video) throws Exception {
        try (FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(video)) {
            grabber.start();
            // getLengthInTime reports microseconds, so dividing by 1000 gives milliseconds.
            long[] facts = { grabber.getLengthInTime() / 1000, grabber.getImageWidth(), grabber.getAudioChannels() };
            grabber.stop();
            return facts;
        }
    }

    @Test
    public void saveWritesEveryFrameThenTheVideoWithItsMusic() throws Exception {
        final SortActivity activity = SortActivityTest.open(new ArrayList<String>());
        // Fit is switched on for every photo before moving to the preview.
        activity.findViewById(R.id.fitFill).performClick();
        shadowOf(activity).clickMenuItem(R.id.menu_next);
        shadowOf(Looper.getMainLooper()).idle();
        // the media store offers the song, as the music list would show it
        HostMediaProvider.registerAudio(song.getPath());
        activity.findViewById(R.id.rb_music).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The music screen's request is answered directly with the song's URI.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), android.app.Activity.RESULT_OK,
                new android.content.Intent().setData(Uri.fromFile(song)));
        shadowOf(Looper.getMainLooper()).idle();
        // from 17 s the song lasts 3 s, less than the slideshow
        PreviewTest.startMusicAt(activity, 17);
        activity.findViewById(R.id.bt_confirm).performClick();
        activity.findViewById(R.id.rb_speed).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((android.widget.SeekBar) activity.findViewById(R.id.sb_time)).setProgress(12000 - 6500 + 3000);
        activity.findViewById(R.id.iv_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        shadowOf(activity).clickMenuItem(R.id.menu_save);
        Waits.until("the video", () -> savedVideo() != null);

        // Each photo is first written to the temp folder as a 640-pixel square JPEG named by its
        // index.
        for (int i = 0; i < 3; i++) {
            Bitmap frame = BitmapFactory.decodeFile(Constants.SAVE_PATH_TEMP + "/" + i + ".jpg");
            assertEquals(640, frame.getWidth());
            assertEquals(640, frame.getHeight());
        }
        File video = savedVideo();
        assertTrue(video.getParent().equals(Constants.SAVE_PATH));
        long[] facts = probe(video);
        // Expected: 6.5 s within 100 ms, 640 pixels wide, and one audio channel.
        assertEquals(6500, facts[0], 100);
        assertEquals(640, facts[1]);
        assertEquals(1, facts[2]);
        // the photos are blue, red and green, 2.17 seconds each
        assertEquals(2, strongest(video, 1));
        // At about 2167 ms per photo (6500 / 3), seconds 1, 3 and 5 land in the first, second and
        // third photo.
        assertEquals(0, strongest(video, 3));
        assertEquals(1, strongest(video, 5));
        // saved: back from the preview and back from the sort screen leave without asking
        activity.onBackPressed();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** The strongest colour channel (0 red, 1 green, 2 blue) in the middle of the frame at the second. */
    private static int strongest(File video, int second) throws Exception {
        try (FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(video)) {
            grabber.start();
            // setVideoTimestamp takes microseconds, hence the factor of 1,000,000.
            grabber.setVideoTimestamp(second * 1000000L);
            java.awt.image.BufferedImage image = new org.bytedeco.javacv.Java2DFrameConverter().convert(grabber.grabImage());
            int rgb = image.getRGB(image.getWidth() / 2, image.getHeight() / 2);
            grabber.stop();
            // Unpacks the RGB value; e.g. 0x2040F0 gives 32, 64 and 240, so index 2 (blue) wins.
            int[] channels = { (rgb >> 16) & 0xff, (rgb >> 8) & 0xff, rgb & 0xff };
            int best = 0;
            for (int i = 1; i < 3; i++) {
                // Strict greater-than keeps the lower index on a tie.
                if (channels[i] > channels[best]) {
                    best = i;
                }
            }
            return best;
        }
    }

    @Test
    public void withoutMusicTheVideoHasNoSound() throws Exception {
        SortActivity activity = SortActivityTest.open(new ArrayList<String>());
        shadowOf(activity).clickMenuItem(R.id.menu_next);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        Waits.until("the video", () -> savedVideo() != null);
        long[] facts = probe(savedVideo());
        // With no length set, the video runs 15 s within 200 ms and has no audio channels.
        assertEquals(15000, facts[0], 200);
        assertEquals(0, facts[2]);
    }

    @Test
    public void videoBeanAddsTheMusicFromItsStartAndReportsProgress() throws Exception {
        File input = new File(Environment.getExternalStorageDirectory(), "in.mp4");
        // Writes a 64 by 64 input of 60 frames at 30 fps, which makes 2 seconds.
        com.googlecode.javacv.FFmpegFrameRecorder recorder = new com.googlecode.javacv.FFmpegFrameRecorder(input.getPath(), 64, 64);
        recorder.setFormat("mp4");
        recorder.setFrameRate(30);
        recorder.start();
        com.googlecode.javacv.cpp.opencv_core.IplImage image =
                new com.googlecode.javacv.cpp.opencv_core.IplImage(64, 64, new int[64 * 64]);
        for (int i = 0; i < 60; i++) {
            recorder.record(image);
        }
        recorder.stop();
        assertEquals(0, RcVideoBean.getRotation(input.getPath()));

        final List<Integer> progress = new ArrayList<Integer>();
        RcVideoBean.setOnSaveProgressChangeListener(new RcVideoBean.OnSaveProgressChangeListener() {
            @Override
            public void onProgressChange(int process) {
                progress.add(process);
            }
        });
        File output = new File(Environment.getExternalStorageDirectory(), "out.mp4");
        // The bean takes the song from 5 s for 2 s. cmdLine must return 0 and report progress at
        // least once.
        RcVideoBean bean = new RcVideoBean.RcVideoBeanBuilder().setInputFileName(input.getPath())
                .setAudioFile(song.getPath()).setAudioStartTime("00:00:05.000").setDuration("00:00:02.000")
                .setDurationLong(2000).setOutputFileName(output.getPath()).build();
        assertEquals(0, bean.cmdLine());
        assertFalse(progress.isEmpty());
        long[] facts = probe(output);
        assertEquals(2000, facts[0], 200);
        assertEquals(1, facts[2]);

        RcVideo video = new RcVideo();
        // RcVideo takes an ffmpeg-style argument string. Here it copies the output's streams into
        // a new file, which must not be empty.
        assertEquals(0, video.createVideo("-i " + output.getPath() + " -c copy " + input.getPath() + ".copy.mp4"));
        assertTrue(new File(input.getPath() + ".copy.mp4").length() > 0);
    }

    @Test(expected = java.io.FileNotFoundException.class)
    public void videoBeanRefusesAMissingInput() throws Exception {
        // build itself throws when the input file does not exist.
        new RcVideoBean.RcVideoBeanBuilder().setInputFileName("/missing.mp4")
                .setOutputFileName(new File(Environment.getExternalStorageDirectory(), "x.mp4").getPath()).build();
    }

    @Test
    public void encoderCheckScreenEncodesItsOwnFilesWhenTheyExist() throws Exception {
        File desktop = new File("/sdcard/Desktop");
        // made records whether this test created the folder. Cleanup runs only in that case, so a
        // folder that already existed is left alone.
        boolean made = desktop.mkdirs();
        try {
            // Seven blank 64-pixel JPEGs named 1 to 7.
            for (int i = 1; i <= 7; i++) {
                Bitmap frame = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
                try (java.io.FileOutputStream out = new java.io.FileOutputStream(new File(desktop, i + ".jpg"))) {
                    frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
            }
            assertNotNull(Robolectric.buildActivity(EditActivity.class).setup().get());
            final File video = new File(desktop, "test.mp4");
            // Opening the edit screen must write test.mp4 into the folder. The wait ends once that
            // file lasts at least 14.8 s.
            Waits.until("the test video", () -> video.length() > 0 && probeQuietly(video) >= 14800);
        } finally {
            if (made) {
                for (File file : desktop.listFiles()) {
                    file.delete();
                }
                desktop.delete();
                // File.delete does not remove a non-empty directory, so /sdcard goes only if
                // nothing else is in it.
                new File("/sdcard").delete();
            }
        }
    }

    /**
     * Reports 0 while the file cannot yet be read, so the wait keeps polling instead of failing.
     */
    private static long probeQuietly(File video) {
        try {
            return probe(video)[0];
        } catch (Exception e) {
            return 0;
        }
    }
}
