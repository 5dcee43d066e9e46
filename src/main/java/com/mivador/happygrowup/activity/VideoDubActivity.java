/*
 * Runs the video dubbing screen for one course: it downloads each resource's full and silent
 * videos, plays the current segment in a timed loop, and lets the user move to the neighbouring
 * course. The course bean arrives through the intent, and its resource list drives the list view,
 * the downloads, the upload and the cleanup of recordings. A preview press uploads every recording
 * to OSS, registers the dubbing with the server, fetches share data and opens the share screen.
 * The token field is replaced by each server response, so later requests in a chain use the newest
 * token. An FFmpeg chain that mixes delayed recordings into the silent video and uploads the
 * result sits alongside that flow.
 */
package com.mivador.happygrowup.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.alibaba.fastjson.JSON;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.mivador.happygrowup.DaggerDependencyModule;
import com.mivador.happygrowup.GlobalConstants;
import com.mivador.happygrowup.beans.CourseBean;
import com.mivador.happygrowup.beans.ShareBean;
import com.mivador.happygrowup.beans.UploadCourseBean;
import com.mivador.happygrowup.customview.BaseActivity;
import com.mivador.happygrowup.customview.ProgressDialog_Loading;
import com.mivador.happygrowup.customview.RecordListView;
import com.mivador.happygrowup.framework.DownloadManager;
import com.mivador.happygrowup.framework.adapter.VideoAdapter;
import com.mivador.happygrowup.framework.bean.BaseBean;
import com.mivador.happygrowup.framework.callback.SimpleImpOnHttpCallBack;
import com.mivador.happygrowup.framework.request.BaseRequest;
import com.mivador.happygrowup.framework.request.RequestMaker;
import com.mivador.happygrowup.open.bean.Share;
import com.mivador.happygrowup.utils.FFmpegUtil;
import com.mivador.happygrowup.utils.FileUtil;
import com.mivador.happygrowup.utils.OSSHelper;
import com.mivador.happygrowup.utils.PermissionUtil;
import com.norrarex.R;

import dagger.ObjectGraph;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import okhttp3.Request;

/**
 * Playback state is shared by the list callbacks, the download callbacks and the lifecycle
 * methods: dataItem names the segment to loop, and isPause and isStopPlayVideo gate every replay.
 */
public class VideoDubActivity extends BaseActivity {

    private VideoView videoView;
    private VideoAdapter videoAdapter;
    private RecordListView listView;
    private LinearLayout ll_loading;
    /**
     * Course passed in by show(); its resource list is read by almost every method and assumed
     * non-null once initView runs.
     */
    private CourseBean videoBean;
    private Button preBtn;
    private Button nextBtn;
    /**
     * Filled asynchronously by enableBtn; while null, the matching button click returns without
     * doing anything.
     */
    private CourseBean preBean;
    private CourseBean nextBean;

    private String mUserId;
    private String mCourseId;

    /**
     * isPause follows onResume/onPause; isStopPlayVideo is set when the user taps the video to
     * stop it, and both block the automatic replay.
     */
    private boolean isPause;
    private boolean isStopPlayVideo = false;

    private Handler handler = new Handler();
    /**
     * Segment currently looped; stopVideoRunnable replays whatever this holds when its delay ends.
     */
    private CourseBean.ResourcesBean dataItem;
    /**
     * Silent-video path of the last distinct resource downloaded; the upload and merge steps and
     * the share screen all read it.
     */
    private String localVideoPath;

    /**
     * Ends one pass of the segment loop: it pauses, then after 600 ms replays dataItem from its
     * start time unless the user stopped playback or the screen paused.
     */
    Runnable stopVideoRunnable = new Runnable() {
        @Override
        public void run() {

            videoView.pause();
            // The replay is posted on handler, not on videoView, so videoView.removeCallbacks
            // cannot cancel it; the isStopPlayVideo and isPause checks inside are what stop it.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isStopPlayVideo && !isPause) {
                        playVideo(dataItem);
                    }
                }
            }, 600);
        }
    };

    /**
     * Left null until dealLogicAfterInitView builds the Dagger object graph and injects it.
     */
    @Inject
    FFmpeg ffmpeg;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_video_dub);
    }

    /**
     * Starts this screen, packing user, course, token, code and the serialized course bean under
     * the keys read back in dealLogicBeforeInitView.
     */
    public static void show(Context context, String userId, String courseId, CourseBean videoBean, String token, String code) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("uid", userId);
        bundle.putString("cid", courseId);
        bundle.putString("token_key", token);
        bundle.putString("code_key", code);
        bundle.putSerializable("video", videoBean);
        intent.putExtras(bundle);
        intent.setClass(context, VideoDubActivity.class);
        context.startActivity(intent);
    }

    /**
     * Restores the extras written by show(); without a bundle every field stays null and initView
     * fails when it reads videoBean.
     */
    @Override
    public void dealLogicBeforeInitView() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            videoBean = (CourseBean) bundle.getSerializable("video");
            mUserId = bundle.getString("uid");
            mCourseId = bundle.getString("cid");
            this.token = bundle.getString("token_key");
            this.code = bundle.getString("code_key");
        }
    }

    @Override
    public void initView() {
        videoView = findViewById(R.id.share_mp3);
        ImageView img_back = findViewById(R.id.img_back);
        ll_loading = findViewById(R.id.ll_loading);
        FrameLayout fl_video = findViewById(R.id.fl_video);
        Button btnPreview = findViewById(R.id.btnPreview);

        // The frame passes the activity itself as listener, so taps reach onClickEvent and toggle
        // playback.
        fl_video.setOnClickListener(this);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btnPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preview only starts once every resource has a finished recording file on disk.
                if (checkShareStatus()) {
                    onPreviewClick();
                }
            }
        });

        listView = findViewById(R.id.videoList);
        // Scrolling either way selects the item at the new position and restarts playback on it.
        listView.setOnRecordListScrollListener(new RecordListView.OnRecordListScrollListener() {
            @Override
            public void onScrollUp(int position) {
                checkItem(position);
            }

            @Override
            public void onScrollDown(int position) {
                checkItem(position);
            }
        });

        videoAdapter = new VideoAdapter(this, videoView);
        listView.setAdapter(videoAdapter);
        // Fills the list from the course resources, so the adapter has items before
        // dealLogicAfterInitView reads item 0.
        initListViewData(1, listView, videoAdapter, videoBean.getData().getResources());
        initBtn();
    }


    /**
     * Used after launching the neighbouring course: stops any FFmpeg job, deletes this course's
     * recordings, then finishes so the stack holds only the new screen.
     */
    private void clear() {
        if (ffmpeg != null && ffmpeg.isFFmpegCommandRunning()) {
            ffmpeg.killRunningProcesses();
        }
        if (videoBean != null) {
            List<CourseBean.ResourcesBean> datas = videoBean.getData().getResources();
            for (CourseBean.ResourcesBean dataBean : datas) {
                if (!TextUtils.isEmpty(dataBean.recordPath)) {
                    File file = new File(dataBean.recordPath);
                    file.delete();
                }
            }
        }
        finish();
    }

    /**
     * Labels and wires the previous and next buttons from the course's place in
     * GlobalConstants.courses; each enabled neighbour's data is fetched now so that a click can
     * open it.
     */
    private void initBtn() {
        preBtn = findViewById(R.id.video_pre_btn);
        preBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (preBean == null) {
                    return;
                }
                // The neighbour's first resource decides which screen opens: type "1" opens
                // another dub-video screen, any other type opens the audio one, with mCourseId
                // taken from that resource's part.
                CourseBean.ResourcesBean temp = preBean.getData().getResources().get(0);
                mCourseId = temp.getPart();

                if (temp.getResourceType().equals("1")) {
                    VideoDubActivity.show(VideoDubActivity.this, mUserId, mCourseId, preBean, token, code);
                    clear();
                } else {
                    AudioDubActivity.show(VideoDubActivity.this, mUserId, mCourseId, preBean, token, code);
                    clear();
                }
            }
        });

        nextBtn = findViewById(R.id.video_next_btn);

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nextBean == null) {
                    return;
                }
                CourseBean.ResourcesBean temp = nextBean.getData().getResources().get(0);
                mCourseId = temp.getPart();

                if (temp.getResourceType().equals("1")) {
                    VideoDubActivity.show(VideoDubActivity.this, mUserId, mCourseId, nextBean, token, code);
                    clear();
                } else {
                    AudioDubActivity.show(VideoDubActivity.this, mUserId, mCourseId, nextBean, token, code);
                    clear();
                }
            }
        });

        // Example: with five courses and the current id at index 2, previous shows course 1 and
        // next shows course 3; at index 0 previous is disabled and at index 4 next is.
        int i = getIndex();
        if (i > 0) {
            preBtn.setText(getCourseName(i - 1));
            String pre_id = getCourseID(i - 1);
            enableBtn(pre_id, true);

        } else {
            preBtn.setText("无");
            preBtn.setEnabled(false);
        }
        if (i < GlobalConstants.courses.length - 1) {
            nextBtn.setText(getCourseName(i + 1));
            String next_id = getCourseID(i + 1);
            enableBtn(next_id, false);

        } else {
            nextBtn.setText("无");
            nextBtn.setEnabled(false);
        }
    }

    /**
     * Scans the JSON course strings for an id equal to mCourseId, parsing each entry; an id that
     * is not found gives 0, so the screen behaves as if it were the first course.
     */
    private int getIndex() {
        int index = 0;
        for (int i = 0; i < GlobalConstants.courses.length; i++) {
            String id = JSON.parseObject(GlobalConstants.courses[i]).get("id").toString();
            if (id.equals(mCourseId)) {
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * Parses the JSON string at index and returns its courseName; the index must be inside the
     * array.
     */
    private String getCourseName(int index) {
        return JSON.parseObject(GlobalConstants.courses[index]).get("courseName").toString();
    }

    private String getCourseID(int index) {
        return JSON.parseObject(GlobalConstants.courses[index]).get("id").toString();
    }

    /**
     * Requests the neighbour course and stores it in preBean or nextBean by isPre; the response
     * token replaces the current one.
     */
    private void enableBtn(String id, final boolean isPre) {
        BaseRequest baseRequest = RequestMaker.getInstance().getCourse(token, code,id);
        getNetWorkHttp(baseRequest, new SimpleImpOnHttpCallBack<CourseBean>(null) {
            @Override
            public void onSuccessData(CourseBean bean, String jsonStr, int codenum) {
                List<CourseBean.ResourcesBean> resources = bean.getData().getResources();

                CourseBean.ResourcesBean temp = resources.get(0);
                VideoDubActivity.this.token = bean.getData().getToken();
                // A video course that has only one resource disables its button instead of storing
                // the bean; every other course is stored and becomes clickable.
                if (temp.getResourceType().equals("1")) {
                    if (resources.size() > 1) {
                        if (isPre) {
                            preBean = bean;
                        } else {
                            nextBean = bean;
                        }
                    } else {
                        if (isPre) {
                            preBtn.setEnabled(false);
                        } else {
                            nextBtn.setEnabled(false);
                        }
                    }
                } else {
                    if (isPre) {
                        preBean = bean;
                    } else {
                        nextBean = bean;
                    }
                }
            }
        });
    }

    /**
     * Clears the pause flag so segment replays can resume, and starts the study timer for the
     * current user and course.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isPause = false;
        startStudyTime(mUserId, mCourseId); //开始学习课程

    }

    /**
     * Adapter item at the position becomes the looped segment, and the list is redrawn to show the
     * new selection.
     */
    private void checkItem(int position) {
        dataItem = (CourseBean.ResourcesBean) videoAdapter.getItem(position);
        playVideo(dataItem);
        videoAdapter.notifyDataSetChanged();
    }

    /**
     * Forwards the recording state to the list view.
     */
    public void setIsRecording(boolean isRecording) {
        listView.setRecording(isRecording);
    }

    private boolean isSetKeyFraming = false;

    /**
     * Sets the key-frame path for one half of a resource to its downloaded path, then copies paths
     * to duplicate resources with setDatas; the full-video half also starts playback, and the
     * shared loading dialog is closed here.
     */
    private void setKeyFrameSecond(ProgressDialog_Loading dialog, CourseBean.ResourcesBean data, boolean isComplete) {
        String noKeyFramePath = isComplete ? data.localCompleteVideoPath : data.localVideoPath;
        if (isComplete) {
            data.localKeyFrameCompleteVideoPath = noKeyFramePath;
            setDatas();
            playVideo(data);
        } else {
            data.localKeyFrameVideoPath = noKeyFramePath;
            setDatas();
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Sets the key-frame path for the half named by isComplete, then calls setKeyFrameSecond with
     * the opposite flag, so both key-frame paths are filled whichever download reports first.
     * Example: the silent download passes true, so the complete key-frame path is set and played
     * first, then the silent one is set.
     */
    private void setKeyFrameFirst(ProgressDialog_Loading dialog, CourseBean.ResourcesBean data, boolean isComplete) {
        if (!isSetKeyFraming) {
            isSetKeyFraming = false;
            String noKeyFramePath = isComplete ? data.localCompleteVideoPath : data.localVideoPath;
            if (isComplete) {
                data.localKeyFrameCompleteVideoPath = noKeyFramePath;
                playVideo(data);
            } else {
                data.localKeyFrameVideoPath = noKeyFramePath;
            }
            setKeyFrameSecond(dialog, data, !isComplete);
        }

    }

    /**
     * Copies local file paths onto later resources that have the same complete and silent video
     * URLs as the cached one. Only neighbouring runs share: in A, A, B the second A copies from
     * the first, but in A, B, A the last A becomes a new cache entry and copies nothing.
     */
    private void setDatas() {
        if (videoBean != null) {
            List<CourseBean.ResourcesBean> datas = videoBean.getData().getResources();
            CourseBean.ResourcesBean cacheBean = null;
            for (CourseBean.ResourcesBean bean : datas) {

                if (cacheBean != null && cacheBean.getComplete().equals(bean.getComplete()) &&
                        cacheBean.getVideo().equals(bean.getVideo())) {
                    bean.localVideoPath = cacheBean.localVideoPath;
                    bean.localCompleteVideoPath = cacheBean.localCompleteVideoPath;
                    bean.localKeyFrameVideoPath = cacheBean.localKeyFrameVideoPath;
                    bean.localKeyFrameCompleteVideoPath = cacheBean.localKeyFrameCompleteVideoPath;
                } else {
                    cacheBean = bean;
                }
            }
        }
    }

    /**
     * Plays the full video from the segment's start time and schedules stopVideoRunnable to cut
     * it, which forms the loop.
     */
    private void playVideo(final CourseBean.ResourcesBean data) {
        // Returning true marks the error as handled, so playback just stops and the player raises
        // no completion callback.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                videoView.stopPlayback();
                return true;
            }
        });

        if (data != null) {
            try {
                // Removes a pending stop left by the previous segment so it cannot pause the new
                // one early.
                videoView.removeCallbacks(stopVideoRunnable);
                videoView.pause();
                // Playback always uses the complete video's key-frame path; until its download
                // callback sets it, the path is null.
                videoView.setVideoPath(data.localKeyFrameCompleteVideoPath);
                videoView.requestFocus();
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(final MediaPlayer mp) {
                        mp.setVolume(1f, 1f);
                        // startTime is parsed as whole milliseconds, and a value that is not an
                        // integer throws inside the prepared callback.
                        videoView.seekTo(Integer.parseInt(data.getStartTime()));
                        mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                            @Override
                            public void onSeekComplete(MediaPlayer mp) {
                                ll_loading.setVisibility(View.GONE);
                                videoView.start();
                                mp.setVolume(1f, 1f);
                                // Without a silent video, the segment runs for the whole file's
                                // duration; otherwise for the resource's totalTime in
                                // milliseconds.
                                if (TextUtils.isEmpty(data.getVideo())) {
                                    videoView.postDelayed(stopVideoRunnable, getPlayTime(data.localKeyFrameCompleteVideoPath));
                                } else {
                                    videoView.postDelayed(stopVideoRunnable, data.getTotalTime());
                                }
                            }
                        });
                    }
                });
            } catch (Exception e) {
                Log.e("VIDEO", e.getMessage());
            }
        }
    }


    /**
     * Reads the media duration in milliseconds from the file's metadata; a missing file or
     * unreadable duration logs and returns 0, which makes the stop run straight away.
     */
    private int getPlayTime(String filePath) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(filePath);
            String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            return Integer.parseInt(durationStr);
        } catch (Exception ex) {
            Log.e("TAG", "MediaMetadataRetriever exception " + ex);
        } finally {
            try {
                mmr.release();
            } catch (Exception ignored) {
            }
        }

        return 0;
    }

    /**
     * Selects the first item to play, sets up FFmpeg, then downloads each distinct resource's
     * videos into the app's video directory, reusing paths for neighbouring duplicates as setDatas
     * does.
     */
    @Override
    public void dealLogicAfterInitView() {
        dataItem = (CourseBean.ResourcesBean) videoAdapter.getItem(0);

        //初始化ffmpeg
        ObjectGraph.create(new DaggerDependencyModule(this)).inject(this);
        // Loads the FFmpeg binary and then kills any job still running before new work starts.
        FFmpegUtil.loadFFmpegBinary(ffmpeg, this);
        if (ffmpeg != null && ffmpeg.isFFmpegCommandRunning()) {
            ffmpeg.killRunningProcesses();
        }

        if (videoBean != null) {
            List<CourseBean.ResourcesBean> datas = videoBean.getData().getResources();
            if (datas != null && datas.size() > 0) {
                String desDir = FileUtil.getVideoDirectory(this);
                CourseBean.ResourcesBean cacheBean = null;
                for (CourseBean.ResourcesBean bean : datas) {
                    if (cacheBean != null && cacheBean.getComplete().equals(bean.getComplete()) &&
                            cacheBean.getVideo().equals(bean.getVideo())) {
                        bean.localVideoPath = cacheBean.localVideoPath;
                        bean.localCompleteVideoPath = cacheBean.localCompleteVideoPath;
                        bean.localKeyFrameVideoPath = cacheBean.localKeyFrameVideoPath;
                        bean.localKeyFrameCompleteVideoPath = cacheBean.localKeyFrameCompleteVideoPath;
                    } else {
                        cacheBean = bean;
                        // One dialog is shared by both downloads of this resource, and whichever
                        // callback finishes the key-frame step closes it.
                        ProgressDialog_Loading dialog = showProgressDialog("下载视频中...", true, false);
                        String fileName;
                        if (!TextUtils.isEmpty(bean.getComplete())) {
                            fileName = FileUtil.getFileNameOnly(bean.getComplete(), "complete_video");
                            final String finalFileName = fileName;
                            DownloadManager.downloadFile(dialog, bean.getComplete(), desDir, fileName, new DownloadCallBack() {
                                @Override
                                public void onResponse(ProgressDialog_Loading dialog, Object response) {
                                    // A resource with only a complete video plays it at once;
                                    // otherwise the key-frame step runs, taking false to mark the
                                    // silent half.
                                    if (TextUtils.isEmpty(bean.getVideo())) {
                                        bean.localKeyFrameCompleteVideoPath = new File(desDir, finalFileName).getAbsolutePath();
                                        playVideo(bean);
                                        dialog.dismiss();
                                    } else {
                                        setKeyFrameFirst(dialog, bean, false);
                                    }
                                }
                            });
                            // The local path is assigned right after the download call, and the
                            // callbacks read the field through bean.
                            bean.localCompleteVideoPath = new File(desDir, fileName).getAbsolutePath();

                            Log.d("devlog", "dealLogicAfterInitView: " + bean.localCompleteVideoPath);
                        }

                        if (!TextUtils.isEmpty(bean.getVideo())) {
                            fileName = FileUtil.getFileNameOnly(bean.getVideo(), "slience_video");
                            DownloadManager.downloadFile(dialog, bean.getVideo(), desDir, fileName, new DownloadCallBack() {
                                @Override
                                public void onError(ProgressDialog_Loading dialog, Request request, Exception e) {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                }

                                @Override
                                public void onResponse(ProgressDialog_Loading dialog, Object response) {
                                    // Passing true marks the complete half for setKeyFrameFirst,
                                    // which also starts playback.
                                    setKeyFrameFirst(dialog, bean, true);
                                }
                            });
                            bean.localVideoPath = new File(desDir, fileName).getAbsolutePath();
                            // Each distinct resource with a silent video overwrites this field, so
                            // the last one in list order wins.
                            localVideoPath = bean.localVideoPath;
                        }
                    }
                }
            }
        }
    }


    /**
     * Passing true allows the segment loop; passing false stops it and cancels the pending pause.
     */
    public void setLoopPlayback(boolean isStop) {
        isStopPlayVideo = !isStop;
        if (!isStop) {
            videoView.removeCallbacks(stopVideoRunnable);
        }
    }

    /**
     * Tapping the video toggles the loop: a stopped loop restarts from dataItem's start time, and
     * a running one is flagged to stop and paused.
     */
    @Override
    public void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.fl_video:
                if (isStopPlayVideo) {
                    isStopPlayVideo = false;
                    playVideo(dataItem);
                } else {
                    isStopPlayVideo = true;
                    if (videoView != null && videoView.isPlaying()) {
                        videoView.pause();
                    }
                }
                break;
        }

    }

    /**
     * Base download callback: an error closes the dialog, and responses and progress are ignored
     * unless a subclass overrides them.
     */
    private class DownloadCallBack extends DownloadManager.ResultCallback {

        @Override
        public void onError(ProgressDialog_Loading dialog, Request request, Exception e) {
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        @Override
        public void onResponse(ProgressDialog_Loading dialog, Object response) {

        }

        @Override
        public void onProgress(ProgressDialog_Loading dialog, double total, double current) {

        }
    }


    /**
     * Checks every resource in order: the first one without an existing recording file, or whose
     * status is not STATUS_DONE, shows a toast and returns false. An empty list returns true.
     */
    private boolean checkShareStatus() {
        boolean result = false;
        List<CourseBean.ResourcesBean> datas = videoBean.getData().getResources();
        for (CourseBean.ResourcesBean dataBean : datas) {
            if (TextUtils.isEmpty(dataBean.recordPath) || !new File(dataBean.recordPath).exists()) {
                showToast("你还有未录制的课程");
                return result;
            } else if (dataBean.status != BaseBean.STATUS_DONE) {
                showToast("你还有未完成录制的课程");
                return result;
            }
        }
        result = true;
        return result;
    }


    /**
     * Checks storage permission, shows a processing dialog, resets the delay-file list and begins
     * the upload chain.
     */
    private void onPreviewClick() {
        PermissionUtil.verifyStoragePermissions(this);
        showProgressDialog("处理视频", true, false);
        delayfiles = new ArrayList<>();
        pushToOSS();
    }

    /**
     * Collects the recording paths in resource order, so upload URLs keep segment order, then
     * uploads them and forwards the URLs to uploadCourse.
     */
    private void pushToOSS() {
        showToast("开始上传中...");
        String[] files = new String[videoBean.getData().getResources().size()];
        int index = 0;
        for (CourseBean.ResourcesBean dataBean : videoBean.getData().getResources()) {
            files[index++] = dataBean.recordPath;
        }

        final ProgressDialog_Loading dialog = showProgressDialog("上传到仓库", true);
        OSSHelper.withWAV(files, new OSSHelper.UploadListener() {
                    @Override
                    public void onProgress(String url, int curCount, int totalCount) {
                        Log.e("OSSHelper onProgress", url);
                        // curCount and totalCount are shown as a done/total fraction, such as 2/5.
                        dialog.setShowingText(String.format("进度：%s/%s", curCount, totalCount));
                    }

                    @Override
                    public void onDone(String[] urls) {
                        uploadCourse(urls, dialog);
                    }

                    @Override
                    public void onError(int curCount) {
                        dialog.dismiss();
                        showToast(String.format("第：%s文件，上传失败了！", curCount));
                    }
                }
        ).upload();
    }

    /**
     * Registers the uploaded recording URLs for this course and user; the share lookup then gets a
     * null OSS path and the local silent video.
     */
    private void uploadCourse(String[] oosPath, final ProgressDialog_Loading dialog) {
        dialog.setShowingText("上传到服务器");
        BaseRequest baseRequest = RequestMaker.getInstance().dubbedUploadAndroid(token, code, mCourseId, oosPath, mUserId, "1");

        getNetWorkHttp(baseRequest, new SimpleImpOnHttpCallBack<UploadCourseBean>(dialog) {
            @Override
            public void onSuccessData(UploadCourseBean bean, String jsonStr, int code) {
                showToast("上传成功");
                VideoDubActivity.this.token = bean.getData().getToken();
                getShareInfo(null, localVideoPath, bean, dialog);
            }
        });
    }

    /**
     * Output files of delayAudio, in resource order; onPreviewClick resets it before each run.
     */
    List<String> delayfiles;

    /**
     * Builds a delayed copy of one recording, using the previous resource when there is one, and
     * recurses to the next index. After the last success it merges all the files, so list order
     * matches resource order.
     */
    private void delayAudio(final ProgressDialog_Loading dialog, final int index) {
        CourseBean.ResourcesBean dataBean = videoBean.getData().getResources().get(index);
        CourseBean.ResourcesBean predataBean = null;
        if (index > 0) {
            predataBean = videoBean.getData().getResources().get(index - 1);
        }
        final String delayFileName = FileUtil.getDelayFileName(this, "mp3");
        String[] commands = FFmpegUtil.delayAudio2(dataBean, predataBean, delayFileName);
        FFmpegUtil.execFFmpegBinary(this, dialog, ffmpeg, commands, new ExecuteBinaryResponseHandler() {
            @Override
            public void onSuccess(String message) {
                super.onSuccess(message);
                // The next step starts 500 ms after success; a failure stops the chain, because
                // only onSuccess continues it.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        delayfiles.add(delayFileName);
                        if (index + 1 < videoBean.getData().getResources().size()) {
                            delayAudio(dialog, index + 1);
                        } else {
                            mergedAudio(dialog);
                        }
                    }
                }, 500);
            }
        });
    }

    /**
     * Combines all delayed files into one mp3 through FFmpegUtil.getCommands, then mixes it into
     * the silent video.
     */
    private void mergedAudio(final ProgressDialog_Loading dialog) {
        Log.e("TAG", "onPreviewClick");

        final String mergedAudio = FileUtil.getMergedFileName(this, "mp3");
        Log.d("devlog", "mergedAudio: " + mergedAudio);
        FFmpegUtil.execFFmpegBinary(this, dialog, ffmpeg, FFmpegUtil.getCommands(delayfiles, mergedAudio), new ExecuteBinaryResponseHandler() {
            @Override
            public void onSuccess(String message) {
                super.onSuccess(message);
                mergedToVideo(dialog, localVideoPath, mergedAudio);

            }
        });

    }

    /**
     * Removes the audio track from localVideoPath into a temporary mp4 with -an, then mixes the
     * given audio into that copy.
     */
    private void mergedToVideoByClear(final ProgressDialog_Loading dialog, final String audioPath) {
        Log.e("TAG", "mergedToVideoByClear:" + audioPath);
        String tmpClearAudioVideo = FileUtil.getMergedFileName(this, "mp4");
        // The command is split on spaces, so neither path may contain a space or the argument list
        // breaks.
        String clearAudioCom = String.format("-i %s -an %s", localVideoPath, tmpClearAudioVideo);

        FFmpegUtil.execFFmpegBinary(this, dialog, ffmpeg, clearAudioCom.split(" "), new ExecuteBinaryResponseHandler() {
            @Override
            public void onSuccess(String message) {
                super.onSuccess(message);
                mergedToVideo(dialog, tmpClearAudioVideo, audioPath);
            }
        });
    }

    /**
     * Mixes the video's audio with the given audio track into a new temporary mp4, then uploads
     * the result.
     */
    private void mergedToVideo(final ProgressDialog_Loading dialog, final String videoPath, final String audioPath) {
        Log.e("TAG", "mergedToVideoByClear: videoPath:" + videoPath + " audioPath:" + audioPath);
        final String tmpVideo = FileUtil.getMergedFileName(this, "mp4");
        // amix with duration=first makes the mixed track last as long as the first input's audio,
        // and fades a dropped input over 1000 ms.
        String mergedAudioCom = String.format("-i %s -i %s -filter_complex amix=inputs=2:duration=first:dropout_transition=1000 %s", videoPath, audioPath, tmpVideo);

        FFmpegUtil.execFFmpegBinary(this, dialog, ffmpeg, mergedAudioCom.split(" "), new ExecuteBinaryResponseHandler() {
            @Override
            public void onSuccess(String message) {
                super.onSuccess(message);
                uploadOos(tmpVideo);
            }

            @Override
            public void onFinish() {
                // Both input files are deleted after the command ends; when called from
                // mergedAudio the video input is localVideoPath, the downloaded silent video.
                super.onFinish();

                FileUtil.deleteFile(audioPath);
                FileUtil.deleteFile(videoPath);
            }
        });
    }

    /**
     * Uploads the single merged file and passes its first returned URL on to onSkip.
     */
    private void uploadOos(final String absolutePath) {
        final ProgressDialog_Loading dialog = showProgressDialog("上传中...", true);
        OSSHelper.withAudio(new String[]{absolutePath}, new OSSHelper.UploadListener() {
                    @Override
                    public void onProgress(String url, int curCount, int totalCount) {
                        Log.e("OSSHelper onProgress", url);
                        dialog.setShowingText(String.format("进度：%s/%s", curCount, totalCount));
                    }

                    @Override
                    public void onDone(String[] urls) {
                        onSkip(urls[0], absolutePath, dialog);
                    }

                    @Override
                    public void onError(int curCount) {
                        dialog.dismiss();
                        showToast(String.format("第：%s文件，上传失败了！", curCount));
                    }
                }
        ).upload();
    }

    /**
     * Registers the merged video's OSS URL with the server, then fetches share data with that URL
     * and the local file path.
     */
    private void onSkip(final String oosPath, final String absolutePath, final ProgressDialog_Loading dialog) {
        dialog.setShowingText("上传到服务器");
        String[] files = new String[]{oosPath};
        BaseRequest baseRequest = RequestMaker.getInstance().dubbedUpload(token, code, mCourseId, files, mUserId, "1");

        getNetWorkHttp(baseRequest, new SimpleImpOnHttpCallBack<UploadCourseBean>(dialog) {
            @Override
            public void onSuccessData(UploadCourseBean bean, String jsonStr, int code) {
                showToast("上传成功");
                VideoDubActivity.this.token = bean.getData().getToken();
                getShareInfo(oosPath, absolutePath, bean, dialog);
            }
        });
    }

    /**
     * Looks up share data by the dubbing id the upload returned, updates the token and opens the
     * share screen.
     */
    private void getShareInfo(final String oosPath, final String absolutePath, final UploadCourseBean coursebean, final ProgressDialog_Loading dialog) {
        BaseRequest baseRequest = RequestMaker.getInstance().dubbedShare(token, code, coursebean.getData().getDubbedId());

        getNetWorkHttp(baseRequest, new SimpleImpOnHttpCallBack<ShareBean>(dialog) {
            @Override
            public void onSuccessData(ShareBean bean, String jsonStr, int code) {
                showToast("上传成功");
                VideoDubActivity.this.token = bean.getData().getToken();
                share(oosPath, bean, absolutePath, coursebean.getData().getDubbedId());
            }
        });
    }


    /**
     * Fills the share model from the server's share URL and title plus fixed app labels, the local
     * silent video, the OSS URL, credentials and every recording path in resource order.
     */
    private void share(String oosUrl, ShareBean bean, String absolutePath, String dubbedId) {
        Share share = new Share();
        share.setUrl(bean.getData().getShareUrl());
        share.setContent(bean.getData().getShareTitle());
        share.setAppName("乐学配音");
        share.setDescription(bean.getData().getShareTitle());
        share.setTitle("乐学配音");
        share.setSummary("乐学配音");
        share.setAppShareIcon(R.mipmap.ic_launcher);
        share.setBitmapResID(R.mipmap.ic_launcher);

        share.setVideoUrl(localVideoPath);
        share.setOosVideoUrl(oosUrl);
        share.setToken(token);
        share.setCode(code);
        List<CourseBean.ResourcesBean> data = videoBean.getData().getResources();
        ArrayList<String> mp3s = new ArrayList<>();
        for (CourseBean.ResourcesBean dataBean : data) {
            mp3s.add(dataBean.recordPath);
        }
        share.setMp3s(mp3s);
        share.setDubbedId(dubbedId);
        share.setAudioType(ShareActivity.VIDEO_TYPE);
        // The course is published through GlobalConstants.videoCourseBean before the share screen
        // starts.
        GlobalConstants.videoCourseBean = videoBean;
        ShareActivity.show(this, share, mUserId, mCourseId);


    }

    /**
     * Replaces the default back behaviour with a confirm dialog; confirming deletes every
     * recording of this course and finishes, and cancelling only closes the dialog.
     */
    @Override
    public void onBackPressed() {

        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setMessage("退出将清空你本次的配音，是否继续？")
                .setNegativeButton("取消", null)
                .setPositiveButton("继续", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (videoBean != null) {
                            List<CourseBean.ResourcesBean> datas = videoBean.getData().getResources();
                            for (CourseBean.ResourcesBean dataBean : datas) {
                                if (!TextUtils.isEmpty(dataBean.recordPath)) {
                                    File file = new File(dataBean.recordPath);
                                    file.delete();
                                }
                            }
                        }
                        finish();
                    }
                })
                .create();
        alertDialog.show();
    }

    /**
     * Stops the study timer and halts the loop: isPause blocks a pending replay on handler, and
     * the pending stop on videoView is removed.
     */
    @Override
    protected void onPause() {
        super.onPause();

        endStudyTime();
        this.isPause = true;
        videoView.removeCallbacks(stopVideoRunnable);
        videoView.pause();
    }

    /**
     * Only the base cleanup runs here; recordings are deleted on back or on moving to another
     * course, not on destroy.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
