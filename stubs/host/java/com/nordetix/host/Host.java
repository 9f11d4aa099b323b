package com.nordetix.host;

import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The host's part of a device: external storage mounted with free space as on a phone, the media store, and the
 * local server that the app's server names point at (stubs/hosts).
 */
public final class Host {
    private Host() {
    }

    /** The device's files: copied onto external storage at start. */
    public static final File DEVICE = new File("stubs/device");

    public static void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File storage = Environment.getExternalStorageDirectory();
        storage.mkdirs();
        // a storage card with about 2 GB free in 4 KB blocks
        ShadowStatFs.registerStats(storage, 1000000, 500000, 500000);
        copy(DEVICE, storage);
        Robolectric.setupContentProvider(HostMediaProvider.class, MediaStore.AUTHORITY);
        LocalServer.start();
    }

    private static void copy(File from, File to) throws IOException {
        File[] children = from.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            File target = new File(to, child.getName());
            if (child.isDirectory()) {
                target.mkdirs();
                copy(child, target);
            } else {
                Files.copy(child.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
