package com.googlecode.javacv.cpp;

/**
 * Stand-in for the old com.googlecode.javacv OpenCV types (not served by any registry): an image as ARGB pixels.
 */
public class opencv_core {

    public static class IplImage {
        public final int width;
        public final int height;
        public final int[] pixels;

        public IplImage(int width, int height, int[] pixels) {
            this.width = width;
            this.height = height;
            this.pixels = pixels;
        }
    }
}
