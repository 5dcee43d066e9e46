/*
 * Stand-in for the FFmpeg-for-Android library. loadBinary looks for the machine's ffmpeg; execute
 * runs it with the given arguments on a worker thread and answers through the handler on the main
 * thread, or fails through the handler when there is no ffmpeg.
 */
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {
    private static FFmpeg instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile Process process;

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    private static String findBinary() {
        for (String dir : String.valueOf(System.getenv("PATH")).split(File.pathSeparator)) {
            File binary = new File(dir, "ffmpeg");
            if (binary.canExecute()) {
                return binary.getAbsolutePath();
            }
        }
        return null;
    }

    public void loadBinary(final LoadBinaryResponseHandler responseHandler) {
        final boolean found = findBinary() != null;
        handler.post(() -> {
            if (found) {
                responseHandler.onSuccess();
            } else {
                responseHandler.onFailure();
            }
        });
    }

    /**
     * Unlike the library, which throws FFmpegCommandAlreadyRunningException while a command is
     * still running and reports onStart and onProgress, this stub starts each call on a thread of
     * its own without that check and reports only once, at the end.
     */
    public void execute(final String[] cmd, final ExecuteBinaryResponseHandler responseHandler) {
        new Thread(() -> {
            String binary = findBinary();
            boolean success = false;
            String output = "ffmpeg not found";
            if (binary != null) {
                try {
                    List<String> command = new ArrayList<>();
                    command.add(binary);
                    command.addAll(Arrays.asList(cmd));
                    process = new ProcessBuilder(command).redirectErrorStream(true).start();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    try (InputStream in = process.getInputStream()) {
                        in.transferTo(bytes);
                    }
                    success = process.waitFor() == 0;
                    output = bytes.toString();
                } catch (Exception e) {
                    output = String.valueOf(e.getMessage());
                } finally {
                    process = null;
                }
            }
            final boolean done = success;
            final String message = output;
            handler.post(() -> {
                if (done) {
                    responseHandler.onSuccess(message);
                } else {
                    responseHandler.onFailure(message);
                }
                responseHandler.onFinish();
            });
        }).start();
    }

    public boolean isFFmpegCommandRunning() {
        return process != null;
    }

    public boolean killRunningProcesses() {
        Process running = process;
        if (running != null) {
            running.destroy();
        }
        return running != null;
    }
}
