/*
 * Plays one audio file at a time. start stops any current playback, prepares the file
 * synchronously and starts it. A runnable then updates the optional progress bar and seconds text
 * every 100 ms until stop. stop, whether called directly or on completion, releases the player and
 * reports that playback's tag to the listener.
 */
package com.mivador.happygrowup.framework;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * 播放录音，更新进度条和时长
 */
public class MediaPlayHelper {

    private static final int PROGRESS_INTERVAL = 100;

    private final OnPlayingListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private Object tag;
    private ProgressBar progressBar;
    private TextView tvDuration;

    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // The null check ends the loop if a tick is still queued after stop.
            if (player != null) {
                int position = player.getCurrentPosition();
                if (progressBar != null) {
                    progressBar.setMax(player.getDuration());
                    progressBar.setProgress(position);
                }
                if (tvDuration != null) {
                    // Shows the elapsed position in seconds, so 2300 ms displays "2.3 s".
                    tvDuration.setText(String.format(Locale.ENGLISH, "%.1f s", position / 1000.0));
                }
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public MediaPlayHelper(OnPlayingListener listener) {
        this.listener = listener;
    }

    public void setProgressBar(ProgressBar progressBar, TextView tvDuration) {
        this.progressBar = progressBar;
        this.tvDuration = tvDuration;
    }

    public boolean start(String path, Object tag) {
        // Stopping first reports onPlayStop for the previous tag before the new file starts.
        stop();
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
        } catch (Exception e) {
            // On a bad path or format, the new player is freed and false is returned, leaving the
            // state as after stop.
            mediaPlayer.release();
            return false;
        }
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stop();
            }
        });
        player = mediaPlayer;
        this.tag = tag;
        player.start();
        handler.post(progressRunnable);
        return true;
    }

    public void stop() {
        if (player != null) {
            handler.removeCallbacks(progressRunnable);
            player.release();
            player = null;
            // Only reached when a player existed, so each playback reports once.
            listener.onPlayStop(tag);
        }
    }

    public interface OnPlayingListener {
        void onPlayStop(Object tag);
    }
}
