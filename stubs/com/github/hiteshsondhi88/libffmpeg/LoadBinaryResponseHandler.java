/*
 * Stand-in for the FFmpeg-for-Android library's handler of loading the binary.
 */
package com.github.hiteshsondhi88.libffmpeg;

public class LoadBinaryResponseHandler {
    public void onSuccess() {
    }

    public void onFailure() {
    }
}
