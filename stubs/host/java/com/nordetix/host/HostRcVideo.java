package com.nordetix.host;

import com.nordetix.video.jni.RcVideo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bytedeco.ffmpeg.global.avutil;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in for the native video library behind RcVideo: the libraries are not loaded, and the
 * command-line calls run the bundled ffmpeg.
 */
@Implements(RcVideo.class)
public class HostRcVideo {
    @RealObject
    private RcVideo video;

    @Implementation
    protected static void __staticInitializer__() {
    }

    private static int run(String[] argv) {
        List<String> args = new ArrayList<String>(Arrays.asList(argv));
        // argv[0] is the program name
        args.remove(0);
        try {
            return new Ffmpeg().run(args, 0, null);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Implementation
    protected void cmdLine() {
        run(video.getCmdStr());
    }

    @Implementation
    protected int createVideo(String cmd) {
        video.setCmdStr(cmd);
        return run(video.getCmdStr());
    }

    @Implementation
    protected int getVersion() {
        return avutil.avutil_version();
    }
}
