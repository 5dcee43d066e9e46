/*
 * Plays a video in a VideoView with standard media controls, taking the path from the intent extra
 * named video, and starts playback as soon as the player reports it is prepared. The path is read
 * in dealLogicBeforeInitView and the views are found in initView. dealLogicAfterInitView then
 * wires the controller and loads the path.
 */
package com.mivador.happygrowup.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.VideoView;

import com.mivador.happygrowup.customview.BaseActivity;
import com.norrarex.R;

public class PreviewActivity extends BaseActivity {
	private VideoView videoView;
	private MediaController mediaController;
	private String mergedVideo;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_preview);
	}

	@Override
	public void dealLogicBeforeInitView() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mergedVideo = extras.getString("video");
			Log.e("VIDEO", mergedVideo);
		}
	}

	@Override
	public void initView() {
		mediaController = new MediaController(this);
		videoView = findViewById(R.id.share_mp3);
		Button btnFinish = findViewById(R.id.bt_publish_and_share);
		btnFinish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	@Override
	public void dealLogicAfterInitView() {
		videoView.setMediaController(mediaController);
		// Controller and view are linked both ways: the view shows the controller, and the
		// controller drives the view as its player.
		mediaController.setMediaPlayer(videoView);
		videoView.setVideoPath(mergedVideo);
		videoView.requestFocus();
		// Playback starts only in onPrepared, once the path set above has loaded.
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// 开始播放
				videoView.start();
			}
		});
	}

	@Override
	public void onClickEvent(View view) {

	}
}
