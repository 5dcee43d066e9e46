/*
 * Lists the sentences of a video lesson and lets the learner dub each one by recording their voice
 * while the matching clip of the lesson video plays muted, then hearing the take back over the
 * same clip. One shared recorder and one shared player report back through this adapter's
 * callbacks, with the sentence bean as the tag. Each bean's status field, refreshed through
 * notifyDataSetChanged, decides which buttons a row shows. playVideo seeks the shared VideoView to
 * the sentence's start time and schedules stopRunnable to pause it after the sentence length;
 * stopRunnable also stops the recorder. When the host is a VideoDubActivity, its loop playback and
 * recording flags are updated along the way.
 */
package com.mivador.happygrowup.framework.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.mivador.happygrowup.activity.VideoDubActivity;
import com.mivador.happygrowup.beans.CourseBean;
import com.mivador.happygrowup.framework.MediaPlayHelper;
import com.mivador.happygrowup.framework.MediaRecorderHelper;
import com.mivador.happygrowup.framework.bean.BaseBean;
import com.mivador.happygrowup.utils.StringUtil;
import com.norrarex.R;

/**
 * Acts as the listener for both media helpers; each callback casts its tag back to the bean that
 * started the operation.
 */
@SuppressLint("HandlerLeak")
public class VideoAdapter extends ArrayListAdapter<CourseBean.ResourcesBean> implements MediaRecorderHelper.OnRecordingListener, MediaPlayHelper.OnPlayingListener {

    /**
     * Built without a length argument; the limit is passed for each recording from the bean's
     * total time.
     */
    private MediaRecorderHelper recorderHelper = new MediaRecorderHelper(this);
    private MediaPlayHelper playHelper = new MediaPlayHelper(this);

    private VideoView videoView;
    private Activity context;
    /**
     * Handler on the constructing thread's looper, used to post the activity's recording flag.
     */
    private Handler handler = new Handler(Looper.myLooper());

    public VideoAdapter(Activity context, VideoView videoView) {
        super(context);
        this.videoView = videoView;
        this.context = context;
    }

    @SuppressLint("WrongViewCast")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null)
            convertView = inflater.inflate(R.layout.adapter_video, null);
        final CourseBean.ResourcesBean videoBean = (CourseBean.ResourcesBean) getItem(position);

        final TextView tvChinese = ViewHolder.get(convertView, R.id.tvChinese);
        tvChinese.setText(StringUtil.getNotNullString(videoBean.getChinese()));
        final TextView tvEnglish = ViewHolder.get(convertView, R.id.tvEnglish);
        tvEnglish.setText(StringUtil.getNotNullString(videoBean.getEnglish()));
        TextView tvIndex = ViewHolder.get(convertView, R.id.tvIndex);
        // Counter such as "3/10" for the third of ten items.
        String str = (position + 1) + "/" + getCount();
        tvIndex.setText(StringUtil.getNotNullString(str));
        // The texts are hidden again on every bind; tapping either one shows or hides both
        // together.
        tvChinese.setAlpha(0);
        tvChinese.setClickable(true);
        tvEnglish.setAlpha(0);
        tvEnglish.setClickable(true);
        tvChinese.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getAlpha() == 0) {
                    tvChinese.setAlpha(1);
                    tvEnglish.setAlpha(1);
                } else {
                    tvChinese.setAlpha(0);
                    tvEnglish.setAlpha(0);
                }
            }
        });
        tvEnglish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getAlpha() == 0) {
                    tvChinese.setAlpha(1);
                    tvEnglish.setAlpha(1);
                } else {
                    tvChinese.setAlpha(0);
                    tvEnglish.setAlpha(0);
                }
            }
        });

        final ProgressBar progressBar = convertView.findViewById(R.id.progressBar);
        final TextView tvDuration = ViewHolder.get(convertView, R.id.tvDuration);

        // Progress is measured against the sentence length from getTotalTime, which is also the
        // recording limit and the clip length in playVideo.
        progressBar.setMax(videoBean.getTotalTime());
        tvDuration.setText(StringUtil.getNotNullString(videoBean.getTotalTimeString()));

        final TextView btnPause = ViewHolder.get(convertView, R.id.btnPause);
        final TextView btnAudio = ViewHolder.get(convertView, R.id.btnAudio);
        final TextView btnTape = ViewHolder.get(convertView, R.id.btnTape);
        final TextView btnRecord = ViewHolder.get(convertView, R.id.btnRecord);

        // Dubbing is offered only when the bean has a non-empty video value.
        if (TextUtils.isEmpty(videoBean.getVideo())) {
            btnTape.setEnabled(false);
        } else {
            btnTape.setEnabled(true);
        }

        switch (videoBean.status) {
            case BaseBean.STATUS_INIT: {// 未录制
                progressBar.setVisibility(View.VISIBLE);
                btnRecord.setVisibility(View.GONE);
                btnTape.setVisibility(View.VISIBLE);
                btnAudio.setVisibility(View.GONE);
                btnPause.setVisibility(View.GONE);
            }
            break;
            case BaseBean.STATUS_RUN: {// 正在录制
                progressBar.setVisibility(View.VISIBLE);
                btnRecord.setVisibility(View.VISIBLE);
                btnTape.setVisibility(View.GONE);
                btnAudio.setVisibility(View.GONE);
                btnPause.setVisibility(View.GONE);
                updateProgress(progressBar, videoBean.recordTime);
            }
            break;
            case BaseBean.STATUS_DONE: {// 停止录制
                progressBar.setVisibility(View.VISIBLE);
                btnRecord.setVisibility(View.GONE);
                btnTape.setVisibility(View.VISIBLE);
                btnAudio.setVisibility(View.VISIBLE);
                btnPause.setVisibility(View.GONE);
            }
            break;
            case BaseBean.STATUS_PLAY: {// 正在播放
                // Points the shared player at the freshly bound row views, because the row that
                // started playback may have been recycled.
                playHelper.setProgressBar(progressBar, tvDuration);
                progressBar.setVisibility(View.VISIBLE);
                btnRecord.setVisibility(View.GONE);
                btnTape.setVisibility(View.VISIBLE);
                btnAudio.setVisibility(View.GONE);
                btnPause.setVisibility(View.VISIBLE);
            }
            break;
        }

        btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopPlay();
            }
        });
        btnAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playHelper.setProgressBar(progressBar, tvDuration);
                startPlay(videoBean);
            }
        });
        // Turns off the activity's loop playback and stops any playback before recording starts.
        btnTape.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof VideoDubActivity) {
                    ((VideoDubActivity) context).setLoopPlayback(false);
                }
                stopPlay();
                startRecording(videoBean);
            }
        });
        // This button is shown only while recording; it ends the recording and plays the take back
        // with its clip.
        btnRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopRecording();

                playHelper.setProgressBar(progressBar, tvDuration);
                startPlay(videoBean);
            }
        });
        bindBean(convertView, videoBean);
        return convertView;
    }

    /**
     * Only the bar changes while recording; the duration text keeps the total time set in getView.
     */
    private void updateProgress(final ProgressBar progressBar, final long time) {
        progressBar.setProgress((int) time);
    }

    // 绑定item数据
    private void bindBean(View convertView, CourseBean.ResourcesBean videoBean) {
        // A recycled row that was previously bound to another bean unlinks that bean, so its
        // recording callbacks no longer touch this row.
        final Object tag = convertView.getTag(R.id.audio_bean_tag);
        if (tag != null) {
            ((CourseBean.ResourcesBean) tag).holderView = null;
        }
        videoBean.holderView = convertView;
        convertView.setTag(R.id.audio_bean_tag, videoBean);
    }

    // 修改bean的状态并刷新列表
    private void changeStatus(CourseBean.ResourcesBean videoBean, int status) {
        videoBean.status = status;
        notifyDataSetChanged();
    }

    private void startRecording(CourseBean.ResourcesBean videoBean) {
        // Each take gets a fresh path; the clip, the stored path and the recording status follow
        // only if the recorder starts, with the bean's total time as its limit.
        String recordPath = MediaRecorderHelper.createRecordPath(context);
        if (recorderHelper.start(videoBean.getTotalTime(), recordPath, videoBean)) {
            playVideo(videoBean);
            videoBean.recordPath = recordPath;
            changeStatus(videoBean, BaseBean.STATUS_RUN);
        }
    }

    private void stopRecording() {
        recorderHelper.stop();
    }

    private void startPlay(CourseBean.ResourcesBean videoBean) {
        // Plays the last recorded take; the muted clip and the playing status follow only a
        // successful start.
        if (playHelper.start(videoBean.recordPath, videoBean)) {
            playVideo(videoBean);
            changeStatus(videoBean, BaseBean.STATUS_PLAY);
        }
    }

    private void stopPlay() {
        playHelper.stop();
    }

    // 静音播放该句对应的视频片段，到时长后暂停
    private void playVideo(final CourseBean.ResourcesBean videoBean) {
        try {
            // Any pending pause from an earlier clip is cancelled first, so it cannot cut the new
            // clip short.
            videoView.removeCallbacks(stopRunnable);
            videoView.pause();
            videoView.setVideoPath(videoBean.localKeyFrameVideoPath);
            videoView.requestFocus();
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    Log.e("VIDEO", videoBean.getStartTime());
                    mp.setVolume(0, 0);
                    // VideoView.seekTo takes milliseconds, so a start time of "12000" seeks to 12
                    // s.
                    videoView.seekTo(Integer.parseInt(videoBean.getStartTime()));
                    // Playback begins only once the seek has completed; with a total time of 3500
                    // the clip runs from about 12.0 s to 15.5 s before stopRunnable pauses it.
                    mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                        @Override
                        public void onSeekComplete(MediaPlayer mp) {
                            videoView.start();
                            // The clip is muted again after starting, as well as when prepared.
                            mp.setVolume(0, 0);
                            videoView.postDelayed(stopRunnable, videoBean.getTotalTime());
                        }
                    });
                }
            });
        } catch (Exception e) {
            // Logs failures from the setup calls only; the prepare and seek listeners run later,
            // outside this try.
            Log.e("VIDEO", e.getMessage());
        }
    }

    /**
     * Ends a clip by pausing the video and stopping the recorder, so a recording in progress ends
     * when its clip does.
     */
    private Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            videoView.pause();
            stopRecording();
        }
    };

    @Override
    public void onRecording(final Object tag, long time) {
        CourseBean.ResourcesBean videoBean = (CourseBean.ResourcesBean) tag;
        // The elapsed time is kept on the bean for redraws in getView, and the bound row's bar is
        // updated directly.
        videoBean.recordTime = time;
        if (videoBean.holderView != null) {
            ProgressBar progressBar = ViewHolder.get((View) videoBean.holderView, R.id.progressBar);
            updateProgress(progressBar, videoBean.recordTime);
        }
        // The activity's recording flag is posted on every progress report.
        if (context instanceof VideoDubActivity) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ((VideoDubActivity) context).setIsRecording(true);
                }
            });
        }
    }

    @Override
    public void onRecordStop(Object tag) {
        CourseBean.ResourcesBean videoBean = (CourseBean.ResourcesBean) tag;
        // Marks the bean done, plays the take back with its clip (which may move it on to playing)
        // and turns the activity's loop playback back on.
        changeStatus(videoBean, BaseBean.STATUS_DONE);
        startPlay(videoBean);
        if (context instanceof VideoDubActivity) {
            ((VideoDubActivity) context).setLoopPlayback(true);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ((VideoDubActivity) context).setIsRecording(false);
                }
            });
        }
    }

    @Override
    public void onPlayStop(Object tag) {
        // Playback has ended, so the row shows the tape and listen buttons again.
        CourseBean.ResourcesBean videoBean = (CourseBean.ResourcesBean) tag;
        changeStatus(videoBean, BaseBean.STATUS_DONE);
    }
}
