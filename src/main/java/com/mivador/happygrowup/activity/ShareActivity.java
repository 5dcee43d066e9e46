/*
 * Shows a finished dubbing for review, lets the user share it to WeChat, and submits it as
 * homework. show packs the Share, uid and cid into an Intent. The base-class hooks then read them
 * back, wire the teacher checkbox and start playback. In audio mode, pictures and mp3 clips play
 * one after another through completion callbacks. In video mode, a 100 ms Timer polls the video
 * position and starts the mp3 clip whose time range covers it. pushLesson submits the work and
 * closes the dubbing screens on success.
 */
package com.mivador.happygrowup.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.VideoView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.mivador.happygrowup.GlobalConstants;
import com.mivador.happygrowup.beans.CourseBean;
import com.mivador.happygrowup.beans.HomeworkBean;
import com.mivador.happygrowup.customview.BaseActivity;
import com.mivador.happygrowup.framework.MediaPlayManager;
import com.mivador.happygrowup.framework.callback.SimpleImpOnHttpCallBack;
import com.mivador.happygrowup.framework.request.BaseRequest;
import com.mivador.happygrowup.framework.request.RequestMaker;
import com.mivador.happygrowup.open.bean.Share;
import com.mivador.happygrowup.open.factory.OpenBuilder;
import com.norrarex.R;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 配音分享页
 */
public class ShareActivity extends BaseActivity implements View.OnClickListener, OpenBuilder.Callback {

    /**
     * Compared with mShare.getAudioType(); any value other than AUDIO_TYPE takes the video branch
     * in playBack and onPause.
     */
    public static final int AUDIO_TYPE = 1;
    public static final int VIDEO_TYPE = 2;
    /**
     * Extra keys that show writes and dealLogicBeforeInitView reads back, so both sides must use
     * the same constants.
     */
    private static final String UID_KEY = "uid_key";
    private static final String SHARE_KEY = "share_key";
    private static final String COURSE_KEY = "course_key";
    private static final String CID_KEY = "cid_key";
    private static final String TAG = "ShareActivity";
    /**
     * Bound views are package-private so ShareActivity$$ViewInjector can assign them directly.
     */
    @InjectView(R.id.share_mp3)
    ImageView imgMP3;
    @InjectView(R.id.img_back)
    ImageView mImgBack;
    @InjectView(R.id.chkTeacher)
    CheckBox mCbTeacher;
    @InjectView(R.id.share_video)
    VideoView mVideoView;
    /**
     * Index into the share's mp3 list during audio playback; -1 marks the sequence as finished.
     */
    private int mPlayIndex = 0;
    private Share mShare;
    /**
     * These flags gate pushLesson, and the teacher flag is also sent with the request.
     */
    private boolean mMateIsChecked;
    private boolean mTeacherIsChecked;
    private String mUid;
    private String mCid;
    private String mDid;

    public ShareActivity() {
    }

    /**
     * Static entry point; the Share must be Serializable, because dealLogicBeforeInitView reads it
     * back with getSerializable.
     */
    public static void show(Context context, final Share share, String uid, String cid) {
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra(SHARE_KEY, share);
        intent.putExtra(UID_KEY, uid);
        intent.putExtra(CID_KEY, cid);
        context.startActivity(intent);
    }

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_main_share);
        ButterKnife.inject(this);
    }

    @Override
    public void dealLogicBeforeInitView() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mShare = (Share) extras.getSerializable(SHARE_KEY);
            mUid = extras.getString(UID_KEY);
            mCid = extras.getString(CID_KEY);
            // Token, code and dubbed id are copied out once here and reused by pushLesson's
            // request.
            token = mShare.getToken();
            code = mShare.getCode();
            mDid = mShare.getDubbedId();
        }
    }

    @Override
    public void initView() {
        mCbTeacher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mTeacherIsChecked = isChecked;
            }
        });
    }

    @Override
    public void dealLogicAfterInitView() {
        // Playback always starts from the first clip, index 0.
        playBack(0);
    }


    @Override
    public void onClickEvent(View view) {
    }

    /**
     * All four buttons land here, whether the click comes through the annotation or through the
     * view injector's listeners.
     */
    @OnClick({R.id.img_back, R.id.bt_publish_and_share, R.id.iv_share_timeline, R.id.iv_share_session})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                onBackPressed();
                break;
            case R.id.bt_publish_and_share:
                pushLesson();
                break;
            case R.id.iv_share_timeline:
                // Both share buttons pass the whole Share and this activity as the callback, so
                // the outcome arrives at onActionSuccess or onActionFailed.
                OpenBuilder.with(this)
                        .useWechat("YOUR_WECHAT_APP_ID")
                        .shareTimeLine(mShare, this);
                break;
            case R.id.iv_share_session:
                OpenBuilder.with(this)
                        .useWechat("YOUR_WECHAT_APP_ID")
                        .shareSession(mShare, this);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with endStudyTime in onPause, so every visible stretch of the screen is timed
        // separately.
        startStudyTime(mUid, mCid);
    }


    private void pushLesson() {
        // Nothing is sent unless a Share exists and at least one recipient flag is set.
        if (mShare != null && (mMateIsChecked || mTeacherIsChecked)) {
            // The type is captured before the asynchronous request, so the success callback can
            // pick the dubbing screen to close.
            final int audioType = mShare.getAudioType();
            BaseRequest baseRequest = RequestMaker.getInstance().dubbedShareAndHomeWorke(token, code, mCid, mDid, mTeacherIsChecked);
            getNetWorkHttp(baseRequest, new SimpleImpOnHttpCallBack<HomeworkBean>(showProgressDialog("作业提交中",true)) {
                @Override
                public void onSuccessData(HomeworkBean resultBean, String jsonStr, int code) {
                    showToast("提交成功");
                    // Closes this screen and then the audio or video dubbing screen, so the user
                    // does not return to the dubbing flow after submitting.
                    finish();
                    if (audioType == AUDIO_TYPE) {
                        finishActivity(AudioDubActivity.class.getName());
                    } else {
                        finishActivity(VideoDubActivity.class.getName());
                    }
                }
            });
        }
    }


    //分享到第三方后触发返回
    @Override
    public void onActionFailed() {
        Log.e(TAG, "onActionFailed: share failed");
    }

    @Override
    public void onActionSuccess() {
        Log.e(TAG, "onActionSuccess: ------->");
    }

    /**
     * An index of -1 means playback is finished and does nothing. In audio mode the picture and
     * mp3 at the same index are shown together. In video mode the index is ignored and the whole
     * video plays.
     */
    private void playBack(int index) {
        if (index != -1) {
            if (mShare == null) {
                return;
            }
            if (mShare.getAudioType() == AUDIO_TYPE) {

                final List<String> pics = mShare.getPics();
                final List<String> mp3s = mShare.getMp3s();
                mVideoView.setVisibility(View.GONE);
                imgMP3.setVisibility(View.VISIBLE);
                // pics and mp3s are read at the same index, so pics needs at least as many entries
                // as mp3s.
                Glide.with(this).load(pics.get(index)).centerCrop().into(imgMP3);
                MediaPlayManager.playSound(this,mp3s.get(index), new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // With three clips, clips 0 and 1 each start the next one on completion;
                        // after clip 2, mPlayIndex becomes -1 and the chain stops.
                        if (mPlayIndex < (mp3s.size() - 1)) {
                            mPlayIndex += 1;
                            playBack(mPlayIndex);
                        } else {
                            mPlayIndex = -1; //播放完成
                        }
                    }
                });


            } else {
                String playURL = mShare.getVideoUrl();
                imgMP3.setVisibility(View.GONE);
                mVideoView.setVisibility(View.VISIBLE);
                mVideoView.setVideoPath(playURL);
                mVideoView.requestFocus();
                // Cleared before the video starts, so the first matching time range can trigger
                // its clip.
                isVideoSoundPlaying = false;
                mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mVideoView.start();
                        // Polling starts only once the video is prepared and running.
                        startVideoTime();
                    }
                });

            }
        }
    }

    /**
     * Returns the first resource whose parsed start and end times enclose the given video
     * position, both bounds inclusive, or -1 if none does. Example: with ranges 0–2000 and
     * 3000–5000, position 3500 gives 1 and 2500 gives -1. The result indexes the share's mp3 list,
     * so the course resources and the mp3s must line up by position.
     */
    private int getIndex(int duation) {
        int index = -1;
        final List<CourseBean.ResourcesBean> resources = GlobalConstants.videoCourseBean.getData().getResources();
        for (int i = 0; i < resources.size(); i++) {
            CourseBean.ResourcesBean bean = resources.get(i);
            int start = Integer.parseInt(bean.getStartTime());
            int end = Integer.parseInt(bean.getEndTime());
            if (duation >= start && duation <= end) {
                index = i;
                break;
            }
        }
        Log.d("ljj", "getIndex: " + duation + "    " + index);
        return index;
    }

    private Timer videoTimer;

    /**
     * The first run is 100 ms after scheduling, and the task then repeats every 100 ms on the
     * Timer's own thread. It is scheduled once, when the Timer is made, however often the video
     * is prepared.
     */
    public void startVideoTime() {
        if (videoTimer == null) {
            videoTimer = new Timer();
            // 表示时间 0.1 s，执行一次
            videoTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    playVideoAndMp3();
                }
            }, 100, 100); // 0.1s 执行一次
        }
    }

    /**
     * True while a dubbed clip started by the video poller is playing; it keeps each poll from
     * starting overlapping clips.
     */
    private volatile boolean isVideoSoundPlaying;

    /**
     * Does nothing while the video is paused or stopped, so the clip lookup only runs during
     * playback.
     */
    private void playVideoAndMp3() {
        final List<String> mp3s = mShare.getMp3s();
        if (mVideoView.isPlaying()) {
            int duation = mVideoView.getCurrentPosition();
            int soundindex = getIndex(duation);
            // A new clip starts only when the position falls inside a range and no earlier clip is
            // still playing; the completion listener reopens the gate.
            if (soundindex >= 0 && !isVideoSoundPlaying) {
                isVideoSoundPlaying = true;
                MediaPlayManager.playSound(this,mp3s.get(soundindex), new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        isVideoSoundPlaying = false;
                    }
                });
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        endStudyTime();
        // Audio mode resets the index and pauses and releases the shared player. Video mode stops
        // the playing clip, pauses the video and clears the clip flag.
        if (mShare.getAudioType() == AUDIO_TYPE) {
            mPlayIndex = -1;
            MediaPlayManager.pause();
            MediaPlayManager.release();
        } else {
            MediaPlayManager.release();
            isVideoSoundPlaying = false;
            mVideoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoTimer != null) {
            videoTimer.cancel();
        }
    }
}
