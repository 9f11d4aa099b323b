package com.nordetix.apps.bean;

import java.io.Serializable;

/**
 * One image of the device's media store: its path and the folder it is in.
 */
public class MediaData implements Serializable {
    /**
     * Change this when the fields change, or copies serialized before fail to read.
     */
    private static final long serialVersionUID = 1L;
    private final String path;
    private final String bucketName;

    public MediaData(String path, String bucketName) {
        this.path = path;
        this.bucketName = bucketName;
    }

    public String getPath() {
        return path;
    }

    public String getBucketName() {
        return bucketName;
    }
}
