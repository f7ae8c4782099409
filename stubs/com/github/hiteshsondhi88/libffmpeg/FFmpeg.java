/*
 * Stand-in for FFmpegAndroid's FFmpeg, which no registry serves: it runs the machine's ffmpeg
 * with the given arguments on a thread of its own and reports to the handler on the main looper.
 */
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {
    private static final FFmpeg instance = new FFmpeg();
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean running;

    /**
     * The context is ignored here, whereas FFmpegAndroid uses it to find the ffmpeg binary inside
     * the app.
     */
    public static FFmpeg getInstance(Context context) {
        return instance;
    }

    public synchronized void execute(final String[] cmd, final FFmpegExecuteResponseHandler handler)
            throws FFmpegCommandAlreadyRunningException {
        if (running) {
            throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running");
        }
        running = true;
        main.post(handler::onStart);
        new Thread(() -> {
            StringBuilder output = new StringBuilder();
            int exit;
            try {
                List<String> command = new ArrayList<>(Arrays.asList("ffmpeg"));
                command.addAll(Arrays.asList(cmd));
                Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
                process.getOutputStream().close();
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                for (String line; (line = reader.readLine()) != null; ) {
                    final String progress = line;
                    output.append(line).append('\n');
                    main.post(() -> handler.onProgress(progress));
                }
                exit = process.waitFor();
            } catch (Exception e) {
                output.append(e);
                exit = -1;
            }
            running = false;
            final boolean success = exit == 0;
            main.post(() -> {
                if (success) {
                    handler.onSuccess(output.toString());
                } else {
                    handler.onFailure(output.toString());
                }
                handler.onFinish();
            });
        }).start();
    }
}
