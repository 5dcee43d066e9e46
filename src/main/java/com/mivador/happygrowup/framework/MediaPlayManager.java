/*
 * Keeps one static MediaPlayer for the whole app. playSound frees the previous player, prepares
 * the new source asynchronously and starts it once prepared. pause and resume toggle playback and
 * track the paused state.
 */
package com.mivador.happygrowup.framework;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

/**
 * 全局唯一的播放器，播放课程音频
 */
public class MediaPlayManager {

    private static MediaPlayer mediaPlayer;
    private static boolean isPause;

    public static void playSound(Context context, String path, MediaPlayer.OnCompletionListener onCompletionListener) {
        // Releasing first means a new sound always cuts off the old one.
        release();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(context, Uri.parse(path));
            mediaPlayer.setOnCompletionListener(onCompletionListener);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e("MediaPlayManager", "playSound: " + path, e);
            release();
        }
    }

    public static void pause() {
        // Does nothing before preparation finishes or after completion, since isPlaying is then
        // false.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            isPause = true;
        }
    }

    public static void resume() {
        // Resumes only a player paused through pause, not one that finished.
        if (mediaPlayer != null && isPause) {
            mediaPlayer.start();
            isPause = false;
        }
    }

    public static boolean isPause() {
        return isPause;
    }

    public static void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Reset even with no player, so isPause never outlives the player.
        isPause = false;
    }
}
