/*
 * Stand-in for FFmpegAndroid's handler interface: what FFmpeg reports while a command runs.
 */
package com.github.hiteshsondhi88.libffmpeg;

public interface FFmpegExecuteResponseHandler {
    void onSuccess(String message);

    void onProgress(String message);

    void onFailure(String message);

    void onStart();

    void onFinish();
}
