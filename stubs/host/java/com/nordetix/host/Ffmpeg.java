package com.nordetix.host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.bytedeco.javacpp.Loader;

/**
 * Runs the ffmpeg executable that the bytedeco ffmpeg jar bundles, for the native-video stand-ins.
 */
final class Ffmpeg {
    /** Receives the progress, from 0 to 100. */
    interface Progress {
        void onProgress(int percent);
    }

    private volatile Process process;

    static String executable() {
        return Loader.load(org.bytedeco.ffmpeg.ffmpeg.class);
    }

    /** Runs ffmpeg with the arguments; -progress output is turned into percent of durationMillis. */
    int run(List<String> args, long durationMillis, Progress progress) throws IOException, InterruptedException {
        List<String> command = new ArrayList<String>();
        command.add(executable());
        command.add("-y");
        command.add("-nostdin");
        command.add("-progress");
        command.add("pipe:1");
        command.addAll(args);
        process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        Process running = process;
        BufferedReader out = new BufferedReader(new InputStreamReader(running.getInputStream(), StandardCharsets.UTF_8));
        String line;
        while ((line = out.readLine()) != null) {
            if (line.startsWith("out_time_ms=") && durationMillis > 0 && progress != null) {
                try {
                    long micros = Long.parseLong(line.substring("out_time_ms=".length()).trim());
                    progress.onProgress((int) Math.min(100, micros / 1000 * 100 / durationMillis));
                } catch (NumberFormatException e) {
                    // "N/A" before the first frame
                }
            }
        }
        return running.waitFor();
    }

    void cancel() {
        Process running = process;
        if (running != null) {
            running.destroy();
        }
    }
}
