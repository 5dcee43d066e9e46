/*
 * Plays a video path in a VideoView, linking the given MediaController to the view in both
 * directions so its controls drive that view.
 */
package com.mivador.happygrowup.utils;

import android.widget.MediaController;
import android.widget.VideoView;

/**
 * 视频工具
 */
public class VideoUtil {

    /**
     * 播放视频工具
     * @param mediaController
     * @param videoView
     * @param path
     */
    public static void play(MediaController mediaController, VideoView videoView, String path) {
        videoView.setMediaController(mediaController);
        mediaController.setMediaPlayer(videoView);
        videoView.setVideoPath(path);
        videoView.requestFocus();
        videoView.start();
    }
}
