package com.nordetix.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.BufferedReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bytedeco.javacpp.Loader;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Stand-in for the device's media store (authority "media"): lists the image and audio files on
 * external storage. Each audio file it lists is made known to the media player and metadata
 * stand-ins with the duration that the bundled ffprobe reads.
 */
public class HostMediaProvider extends ContentProvider {
    private static final String[] IMAGE_ENDINGS = { ".jpg", ".jpeg", ".png", ".gif", ".webp" };
    private static final String[] AUDIO_ENDINGS = { ".mp3", ".m4a", ".aac", ".wav", ".ogg" };

    @Override
    public boolean onCreate() {
        return true;
    }

    private static void collect(File dir, String[] endings, List<File> found) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, endings, found);
            } else {
                String name = child.getName().toLowerCase(Locale.US);
                for (String ending : endings) {
                    if (name.endsWith(ending)) {
                        found.add(child);
                    }
                }
            }
        }
    }

    /**
     * Unlike the device's media store, selection, selectionArgs and sortOrder are ignored, so
     * every image file on external storage is listed (or every audio file, for a path containing
     * "/audio/"), in the order the directory walk finds it.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        boolean audio = uri.getPath() != null && uri.getPath().contains("/audio/");
        List<File> files = new ArrayList<File>();
        collect(Environment.getExternalStorageDirectory(), audio ? AUDIO_ENDINGS : IMAGE_ENDINGS, files);
        String[] columns = projection != null ? projection
                : new String[] { MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA };
        MatrixCursor cursor = new MatrixCursor(columns);
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            long duration = audio ? registerAudio(file.getPath()) : 0;
            Object[] row = new Object[columns.length];
            for (int c = 0; c < columns.length; c++) {
                row[c] = value(columns[c], i + 1, file, duration);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    private static Object value(String column, long id, File file, long duration) {
        switch (column) {
            case MediaStore.MediaColumns._ID:
                return id;
            case MediaStore.MediaColumns.DATA:
                return file.getPath();
            case MediaStore.Images.Media.BUCKET_DISPLAY_NAME:
                return file.getParentFile().getName();
            case MediaStore.Images.Media.DATE_TAKEN:
            // DATE_MODIFIED here is File.lastModified in milliseconds, whereas the device's media
            // store gives it in seconds.
            case MediaStore.MediaColumns.DATE_MODIFIED:
                return file.lastModified();
            case MediaStore.MediaColumns.TITLE:
            case MediaStore.MediaColumns.DISPLAY_NAME:
                return file.getName();
            case MediaStore.Audio.AudioColumns.DURATION:
                return duration;
            default:
                return null;
        }
    }

    /** Tells the media player and metadata stand-ins the file's duration, read by ffprobe; returns it in ms. */
    public static long registerAudio(String path) {
        long duration = 0;
        try {
            Process probe = new ProcessBuilder(Loader.load(org.bytedeco.ffmpeg.ffprobe.class), "-v", "error",
                    "-show_entries", "format=duration", "-of", "default=noprint_wrappers=1:nokey=1", path)
                    .redirectErrorStream(true).start();
            BufferedReader out = new BufferedReader(new InputStreamReader(probe.getInputStream(), StandardCharsets.UTF_8));
            String line = out.readLine();
            probe.waitFor();
            duration = (long) (Double.parseDouble(line.trim()) * 1000);
        } catch (IOException | InterruptedException | RuntimeException e) {
            return 0;
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo((int) duration, 0));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(duration));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_TITLE, new File(path).getName());
        return duration;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * insert, delete and update change nothing here and return null or 0, unlike the device's
     * media store.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
