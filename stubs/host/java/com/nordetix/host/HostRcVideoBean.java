package com.nordetix.host;

import com.nordetix.video.jni.RcVideoBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in for the native video library behind RcVideoBean: the libraries are not loaded, and
 * cmdLine runs the bundled ffmpeg with the arguments built from the bean's fields, reporting
 * progress through RcVideoBean.writeProcess.
 */
@Implements(RcVideoBean.class)
public class HostRcVideoBean {
    @RealObject
    private RcVideoBean bean;
    private final Ffmpeg ffmpeg = new Ffmpeg();

    @Implementation
    protected static void __staticInitializer__() {
    }

    List<String> arguments() {
        List<String> args = new ArrayList<String>();
        boolean withAudio = bean.getAudioFile() != null && !bean.getAudioFile().isEmpty();
        if (!withAudio && bean.getStartTime() != null) {
            args.addAll(Arrays.asList("-ss", bean.getStartTime()));
        }
        args.addAll(Arrays.asList("-i", bean.getInputFileName()));
        if (withAudio) {
            if (bean.getAudioStartTime() != null) {
                args.addAll(Arrays.asList("-ss", bean.getAudioStartTime()));
            }
            args.addAll(Arrays.asList("-i", bean.getAudioFile()));
        }
        if (bean.getDuration() != null) {
            args.addAll(Arrays.asList("-t", bean.getDuration()));
        }
        if (withAudio) {
            args.addAll(Arrays.asList("-map", "0:v:0", "-map", "1:a:0", "-c:v", "copy", "-c:a", "aac"));
        } else {
            args.addAll(Arrays.asList("-c:v", "copy"));
        }
        args.add(bean.getOutputFileName());
        return args;
    }

    @Implementation
    protected int cmdLine() {
        try {
            return ffmpeg.run(arguments(), bean.getDurationLong(), new Ffmpeg.Progress() {
                @Override
                public void onProgress(int percent) {
                    RcVideoBean.writeProcess(percent);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Implementation
    protected void cancel() {
        ffmpeg.cancel();
    }

    /** The rotation the video's metadata gives, 0 when it gives none. */
    @Implementation
    protected static int getRotation(String pathName) {
        try (FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(pathName)) {
            grabber.start();
            String rotate = grabber.getVideoMetadata("rotate");
            grabber.stop();
            return rotate == null ? 0 : Integer.parseInt(rotate.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
