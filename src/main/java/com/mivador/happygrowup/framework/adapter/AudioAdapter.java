/*
 * Shows one row per course sentence and lets the learner record themselves reading it, then hear
 * the take back. Every row's buttons call into one shared recorder helper and one shared player
 * helper. Both helpers report back to this adapter through their listener callbacks, passing the
 * sentence bean they were started with as the tag. Each bean's status field decides which buttons
 * getView shows, and every status change calls notifyDataSetChanged so rows are rebuilt from that
 * field. The flow runs from tape (start recording) to recording to done, and a finished take is
 * played back at once; when the host is an AudioDubActivity, its loop playback and recording flags
 * are updated along the way.
 */
package com.mivador.happygrowup.framework.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivador.happygrowup.activity.AudioDubActivity;
import com.mivador.happygrowup.beans.CourseBean;
import com.mivador.happygrowup.framework.MediaPlayHelper;
import com.mivador.happygrowup.framework.MediaRecorderHelper;
import com.mivador.happygrowup.framework.bean.BaseBean;
import com.mivador.happygrowup.utils.FileUtil;
import com.mivador.happygrowup.utils.StringUtil;
import com.norrarex.R;

import java.io.File;
import java.util.Locale;

/**
 * Binds sentence beans to rows and acts as the listener for both media helpers, so each callback
 * casts its tag back to the bean that started the operation.
 */
public class AudioAdapter extends ArrayListAdapter<CourseBean.ResourcesBean> implements MediaRecorderHelper.OnRecordingListener, MediaPlayHelper.OnPlayingListener {

    private OnPauseListener onPauseListener;// 暂停接口
    private OnAudioListener onAudioListener;// 点击听音频
    private OnTapeListener onTapeListener;// 点击磁带
    private OnRecordListener onRecordListener;// 点击录音

    /**
     * One recorder serves the whole list and is created with 30000 as its first argument; the
     * progress bar maximum in getView uses the same 30000, so a take of that length fills the bar.
     */
    private MediaRecorderHelper recorderHelper = new MediaRecorderHelper(30000, this);
    /**
     * One player is shared by all rows; setProgressBar is called before each start or rebind so
     * that it drives whichever row currently shows the playing bean.
     */
    private MediaPlayHelper playHelper = new MediaPlayHelper(this);

    private ImageView imageView;
    private Activity context;
    /**
     * Bound to the looper of the thread that builds the adapter; the activity's recording flag is
     * posted through it.
     */
    private Handler handler = new Handler(Looper.myLooper());

    public AudioAdapter(Activity context, ImageView imageView) {
        super(context);
        this.imageView = imageView;
        this.context = context;
    }

    @SuppressLint({"WrongViewCast", "ClickableViewAccessibility"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows keep their cached child views; a new row is inflated without a parent.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.adapter_audio, null);

        final CourseBean.ResourcesBean audioBean = (CourseBean.ResourcesBean) getItem(position);

        LinearLayout ll_progressBar = ViewHolder.get(convertView, R.id.ll_progressBar);
        final TextView tvChinese = ViewHolder.get(convertView, R.id.tvChinese);
        tvChinese.setText(StringUtil.getNotNullString(audioBean.getChinese()));
        final TextView tvEnglish = ViewHolder.get(convertView, R.id.tvEnglish);
        tvEnglish.setText(StringUtil.getNotNullString(audioBean.getEnglish()));
        TextView tvIndex = ViewHolder.get(convertView, R.id.tvIndex);
        // Position counter, so the third of ten items reads "3/10".
        String str = (position + 1) + "/" + getList().size();
        tvIndex.setText(StringUtil.getNotNullString(str));
        // Both texts start hidden on every bind, so the notifyDataSetChanged that follows any
        // status change hides them again.
        tvChinese.setAlpha(0);
        tvChinese.setClickable(true);
        tvEnglish.setAlpha(0);
        tvEnglish.setClickable(true);
        // Tapping either text shows both or hides both together, depending on the tapped view's
        // current alpha.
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

        final ProgressBar progressBar = ViewHolder.get(convertView, R.id.progressBar);
        final TextView tvDuration = ViewHolder.get(convertView, R.id.tvDuration);

        final TextView btnPause = ViewHolder.get(convertView, R.id.btnPause);
        final TextView btnAudio = ViewHolder.get(convertView, R.id.btnAudio);
        final TextView btnTape = ViewHolder.get(convertView, R.id.btnTape);
        final TextView btnRecord = ViewHolder.get(convertView, R.id.btnRecord);

        // Matches the recorder limit given at construction, so recordTime in milliseconds maps
        // straight onto progress.
        progressBar.setMax(30000);

        switch (audioBean.status) {
            case BaseBean.STATUS_INIT: {// 完全未录音，显示磁带可点击（其他三个不可见）
                ll_progressBar.setVisibility(View.INVISIBLE);
                btnRecord.setVisibility(View.GONE);
                btnTape.setVisibility(View.VISIBLE);
                btnAudio.setVisibility(View.GONE);
                btnPause.setVisibility(View.GONE);
            }
            break;

            case BaseBean.STATUS_RUN: {// 正在进行录音，显示录音可点击（其他三个不可见）
                ll_progressBar.setVisibility(View.VISIBLE);
                btnRecord.setVisibility(View.VISIBLE);
                btnTape.setVisibility(View.GONE);
                btnAudio.setVisibility(View.GONE);
                btnPause.setVisibility(View.GONE);
                updateProgress(progressBar, tvDuration, audioBean.recordTime);
            }
            break;

            case BaseBean.STATUS_DONE: {// 录音结束，显示磁带和听音频可点击（其他隐藏）
                ll_progressBar.setVisibility(View.VISIBLE);
                btnRecord.setVisibility(View.GONE);
                btnTape.setVisibility(View.VISIBLE);
                btnAudio.setVisibility(View.VISIBLE);
                btnPause.setVisibility(View.GONE);
            }
            break;

            case BaseBean.STATUS_PLAY: {// 正在播放音频，显示磁带和暂停可点击（其他隐藏）
                // Re-attaches the shared player to the freshly bound row views, because the list
                // may have recycled the row that started playback.
                playHelper.setProgressBar(progressBar, tvDuration);
                ll_progressBar.setVisibility(View.VISIBLE);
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
                playHelper.stop();
            }
        });
        btnAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playHelper.setProgressBar(progressBar, tvDuration);
                startPlay(audioBean, false);
            }
        });
        // Turns off the activity's loop playback and stops any playback before the recorder
        // starts.
        btnTape.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof AudioDubActivity) {
                    ((AudioDubActivity) context).setLoopPlayback(false);
                }
                playHelper.stop();
                startRecording(audioBean);
            }
        });
        // This button is shown only while recording; startPlay ends the recording and plays it
        // back, and passing true leaves the activity's loop setting alone.
        btnRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playHelper.setProgressBar(progressBar, tvDuration);
                startPlay(audioBean, true);
            }
        });

        bindBean(convertView, audioBean);
        return convertView;
    }

    /**
     * Treats time as milliseconds: 12345 sets progress to 12345 of 30000 and shows "12.3 s", and
     * Locale.ENGLISH keeps the decimal separator a dot.
     */
    private void updateProgress(final ProgressBar progressBar, final TextView tvDuration, final long time) {
        progressBar.setProgress((int) time);
        double duration = time / 1000.0;
        tvDuration.setText(String.format(Locale.ENGLISH, "%.1f s", duration));
    }

    // 绑定item数据
    private void bindBean(View convertView, CourseBean.ResourcesBean audioBean) {
        // When a recycled row was last bound to another bean, that bean is unlinked so its
        // recorder callbacks stop writing into a row that now shows different text.
        final Object tag = convertView.getTag(R.id.audio_bean_tag);
        if (tag != null) {
            ((CourseBean.ResourcesBean) tag).holderView = null;
        }
        audioBean.holderView = convertView;
        convertView.setTag(R.id.audio_bean_tag, audioBean);
    }

    // 修改bean的状态并刷新列表
    private void changeStatus(CourseBean.ResourcesBean audioBean, int status) {
        audioBean.status = status;
        notifyDataSetChanged();
    }

    /**
     * Any running recording is stopped first; the status becomes playing only if the player
     * reports a successful start, otherwise it is left as it was.
     */
    private void startPlay(CourseBean.ResourcesBean audioBean, boolean isRecordStop) {
        stopRecording(audioBean);
        if (!isRecordStop && context instanceof AudioDubActivity) {
            ((AudioDubActivity) context).setLoopPlayback(false);
        }
        if (playHelper.start(audioBean.getFilepath(), audioBean))
            changeStatus(audioBean, BaseBean.STATUS_PLAY);
    }

    private void startRecording(CourseBean.ResourcesBean audioBean) {
        File recordFile;

        // An existing path is reused, so recording again overwrites the earlier take; otherwise a
        // WAV name is built from the bean's mp3 value inside the app audio directory.
        if (!TextUtils.isEmpty(audioBean.getFilepath())) {
            recordFile = new File(audioBean.getFilepath());
        } else {
            String desDir = FileUtil.getAudioDirectory(context);
            String fileName = FileUtil.getWAVFileName(audioBean.getMp3(), "complete_audio");
            recordFile = new File(desDir, fileName);
        }

        String filePath = recordFile.getAbsolutePath();
        // The path is stored and the row switched to recording only after the recorder accepts it.
        if (recorderHelper.start(filePath, audioBean)) {
            audioBean.setFilepath(filePath);
            changeStatus(audioBean, BaseBean.STATUS_RUN);
        }
    }

    private void stopRecording(CourseBean.ResourcesBean audioBean) {
        recorderHelper.stop();
    }

    @Override
    public void onRecording(final Object tag, long time) {
        // Stores the elapsed time on the bean so a later rebind in getView can redraw it, and
        // updates the bound row directly without rebuilding the list.
        CourseBean.ResourcesBean audioBean = (CourseBean.ResourcesBean) tag;
        audioBean.recordTime = time;
        if (audioBean.holderView != null) {
            ProgressBar progressBar = ViewHolder.get((View) audioBean.holderView, R.id.progressBar);
            TextView tvDuration = ViewHolder.get((View) audioBean.holderView, R.id.tvDuration);
            updateProgress(progressBar, tvDuration, audioBean.recordTime);
        }
        // The activity's recording flag is posted through the handler on every progress report.
        if (context instanceof AudioDubActivity) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ((AudioDubActivity) context).setIsRecording(true);
                }
            });
        }
    }

    @Override
    public void onRecordStop(final Object tag) {
        // Marks the bean done, then plays the new take back at once, which may move it on to
        // playing, and turns the activity's loop playback back on.
        CourseBean.ResourcesBean audioBean = (CourseBean.ResourcesBean) tag;
        changeStatus(audioBean, BaseBean.STATUS_DONE);
        startPlay(audioBean, true);
        if (context instanceof AudioDubActivity) {
            ((AudioDubActivity) context).setLoopPlayback(true);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ((AudioDubActivity) context).setIsRecording(false);
                }
            });
        }
    }

    @Override
    public void onPlayStop(Object tag) {
        // Playback has ended, so the row returns to showing both the tape and listen buttons.
        CourseBean.ResourcesBean audioBean = (CourseBean.ResourcesBean) tag;
        changeStatus(audioBean, BaseBean.STATUS_DONE);
    }

    /**
     * Callback types the host can register through the accessors below; each one takes the bean of
     * the row concerned.
     */
    public interface OnPauseListener {
        void onPause(CourseBean.ResourcesBean bean);
    }

    public interface OnAudioListener {
        void onAudio(CourseBean.ResourcesBean bean);
    }

    public interface OnTapeListener {
        void onTape(CourseBean.ResourcesBean bean);
    }

    public interface OnRecordListener {
        void onRecord(CourseBean.ResourcesBean bean);
    }

    public OnPauseListener getOnPauseListener() {
        return onPauseListener;
    }

    public void setOnPauseListener(OnPauseListener onPauseListener) {
        this.onPauseListener = onPauseListener;
    }

    public OnAudioListener getOnAudioListener() {
        return onAudioListener;
    }

    public void setOnAudioListener(OnAudioListener onAudioListener) {
        this.onAudioListener = onAudioListener;
    }

    public OnTapeListener getOnTapeListener() {
        return onTapeListener;
    }

    public void setOnTapeListener(OnTapeListener onTapeListener) {
        this.onTapeListener = onTapeListener;
    }

    public OnRecordListener getOnRecordListener() {
        return onRecordListener;
    }

    public void setOnRecordListener(OnRecordListener onRecordListener) {
        this.onRecordListener = onRecordListener;
    }
}
