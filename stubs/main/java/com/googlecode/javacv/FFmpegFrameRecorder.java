package com.googlecode.javacv;

import com.googlecode.javacv.cpp.opencv_core;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.bytedeco.ffmpeg.global.avutil;
import org.bytedeco.javacv.Frame;

/**
 * Stand-in for the old com.googlecode.javacv recorder (not served by any registry): it hands on to
 * org.bytedeco's FFmpegFrameRecorder, feeding each image as BGRA pixels.
 */
public class FFmpegFrameRecorder extends FrameRecorder {
    private final org.bytedeco.javacv.FFmpegFrameRecorder recorder;

    public FFmpegFrameRecorder(String filename, int imageWidth, int imageHeight) {
        recorder = new org.bytedeco.javacv.FFmpegFrameRecorder(filename, imageWidth, imageHeight);
    }

    public void setFormat(String format) {
        recorder.setFormat(format);
    }

    public void setFrameRate(double frameRate) {
        recorder.setFrameRate(frameRate);
    }

    public void start() throws Exception {
        try {
            recorder.start();
        } catch (org.bytedeco.javacv.FrameRecorder.Exception e) {
            throw new Exception(e.getMessage(), e);
        }
    }

    public void record(opencv_core.IplImage image) throws Exception {
        Frame frame = new Frame(image.width, image.height, Frame.DEPTH_UBYTE, 4);
        ByteBuffer bytes = (ByteBuffer) frame.image[0];
        // ARGB ints written little-endian are the bytes B, G, R, A
        bytes.order(ByteOrder.LITTLE_ENDIAN).asIntBuffer().put(image.pixels);
        try {
            recorder.record(frame, avutil.AV_PIX_FMT_BGRA);
        } catch (org.bytedeco.javacv.FrameRecorder.Exception e) {
            throw new Exception(e.getMessage(), e);
        }
    }

    public void stop() throws Exception {
        try {
            recorder.stop();
            recorder.release();
        } catch (org.bytedeco.javacv.FrameRecorder.Exception e) {
            throw new Exception(e.getMessage(), e);
        }
    }
}
