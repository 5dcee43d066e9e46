/*
 * Runs the audio dubbing screen. It receives a course bean plus user, course, token and code
 * through its Intent, lists the course's audio resources, and loops the selected item's MP3 while
 * the user records. Scrolling the record list selects an item, shows its picture and restarts
 * playback after a short delay; onPause and onResume pause and resume through the shared
 * MediaPlayManager. Publishing runs as a chain: check that each resource has a finished recording,
 * upload the files with OSSHelper, post the returned URLs to the server, fetch share info, then
 * open ShareActivity. Each server response replaces the token field, so later requests send the
 * newest token.
 */
package com.mivador.happygrowup.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.mivador.happygrowup.GlobalConstants;
import com.mivador.happygrowup.beans.CourseBean;
import com.mivador.happygrowup.beans.ShareBean;
import com.mivador.happygrowup.beans.UploadCourseBean;
import com.mivador.happygrowup.customview.BaseActivity;
import com.mivador.happygrowup.customview.ProgressDialog_Loading;
import com.mivador.happygrowup.customview.RecordListView;
import com.mivador.happygrowup.framework.MediaPlayManager;
import com.mivador.happygrowup.framework.adapter.AudioAdapter;
import com.mivador.happygrowup.framework.bean.BaseBean;
import com.mivador.happygrowup.framework.callback.SimpleImpOnHttpCallBack;
import com.mivador.happygrowup.framework.request.BaseRequest;
import com.mivador.happygrowup.framework.request.RequestMaker;
import com.mivador.happygrowup.open.bean.Share;
import com.mivador.happygrowup.utils.OSSHelper;
import com.norrarex.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 音频配音
 */
public class AudioDubActivity extends BaseActivity {
    private AudioAdapter audioAdapter;
    private ImageView imgMP3;
    private RecordListView audioList;
    private Handler handler = new Handler();
    /**
     * True between onPause and onResume. Delayed playback callbacks check it so nothing restarts
     * while the screen is hidden.
     */
    private boolean isPause=false;
    /**
     * Set when the user taps the picture to stop looping, or through setLoopPlayback(false). While
     * it is true, the completion handler does not replay the clip.
     */
    private boolean isStopPlaySound = false;
    /**
     * The resource currently selected in the list. It is null until checkItem first runs, and
     * playSound does nothing while it is null.
     */
    private CourseBean.ResourcesBean dataItem;
    private Button btnPreview;

    private ImageView img_back;
    private CourseBean audioBean;
    /**
     * Skips the playSound call on the first onResume, so only later resumes restart the clip.
     */
    private boolean isFristInto = true;
    private Button preBtn;
    private Button nextBtn;
    /**
     * Prefetched course for the previous button. It stays null until enableBtn's request succeeds,
     * and a click before that does nothing.
     */
    private CourseBean preBean;
    private CourseBean nextBean;
    private String courseId;
    private String userId;

    /**
     * Starts this screen with the user id, course id, token, code and the course bean under the
     * key "audio". dealLogicBeforeInitView reads the same keys back.
     */
    public static void show(Context context, String userId, String courseId ,CourseBean bean, String token, String code) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString(GlobalConstants.UID,userId);
        bundle.putString(GlobalConstants.CID,courseId);
        bundle.putString(GlobalConstants.TOKEN_KEY, token);
        bundle.putString(GlobalConstants.CODE_KEY, code);
        bundle.putSerializable("audio",bean);
        intent.putExtras(bundle);
        intent.setClass(context, AudioDubActivity.class);
        context.startActivity(intent);
    }



    /**
     * Clears isPause so delayed callbacks may play again. It resumes the clip on every resume
     * except the first, and restarts the study timer for this user and course.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isPause = false;
        if(!isFristInto) {
            playSound(false);
        }
        isFristInto = false;
        startStudyTime(userId,courseId);
    }

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_audio_dub);
    }

    @Override
    public void dealLogicBeforeInitView() {
        Bundle bundle = getIntent().getExtras();
        if(bundle!= null) {
            userId = bundle.getString(GlobalConstants.UID);
            courseId = bundle.getString(GlobalConstants.CID);
            audioBean = (CourseBean) bundle.getSerializable("audio");
            // token and code are inherited fields; every request made from this screen sends them.
            token = bundle.getString(GlobalConstants.TOKEN_KEY);
            code = bundle.getString(GlobalConstants.CODE_KEY);
        }




    }

    @Override
    public void initView() {
        imgMP3 = findViewById(R.id.imgMP3);
        img_back = findViewById(R.id.img_back);
        audioList = findViewById(R.id.audioList);
        btnPreview= findViewById(R.id.btnPreview);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        btnPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The tag holds the URLs from an earlier upload. When it is set, a tap skips the
                // recording check and the file upload and posts those URLs to the server again.
                if (view.getTag()==null){
                    push();
                }else {
                push((String[]) view.getTag(),showProgressDialog("发布到服务器",true));
                }


            }
        });

        imgMP3.setOnClickListener(this);
        // Both scroll directions select the item at the new position, which switches the picture
        // and restarts playback.
        audioList.setOnRecordListScrollListener(new RecordListView.OnRecordListScrollListener() {
            @Override
            public void onScrollUp(int position) {
                checkItem(position);
            }

            @Override
            public void onScrollDown(int position) {
                checkItem(position);
            }
        });

        preBtn = findViewById(R.id.audio_pre_btn);
        preBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (preBean == null) {
                    return;
                }
                // The first resource's type picks the target screen: "1" opens VideoDubActivity
                // and any other value reopens this activity. The course id passed on is that
                // resource's part value, and this screen finishes first so it is not kept on the
                // back stack.
                CourseBean.ResourcesBean temp = preBean.getData().getResources().get(0);
                courseId = temp.getPart();
                if(temp.getResourceType().equals("1")) {
                    finish();
                    VideoDubActivity.show(AudioDubActivity.this,userId,courseId,preBean,token,code);
                } else {
                    finish();
                    AudioDubActivity.show(AudioDubActivity.this,userId,courseId,preBean,token,code);
                }

            }
        });
        nextBtn = findViewById(R.id.audio_next_btn);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (nextBean == null) {
                    return;
                }
                // Routes the same way as the previous button, using the prefetched next course.
                CourseBean.ResourcesBean temp = nextBean.getData().getResources().get(0);
                courseId = temp.getPart();
                if(temp.getResourceType().equals("1")) {
                    finish();
                    VideoDubActivity.show(AudioDubActivity.this,userId,courseId,nextBean,token,code);
                } else {
                    finish();
                    AudioDubActivity.show(AudioDubActivity.this,userId,courseId,nextBean,token,code);
                }
            }
        });
        initBtn();
    }

    /**
     * Labels the two buttons with the neighbouring course names from GlobalConstants.courses and
     * starts prefetching those courses. At either end of the list the button shows "无" and is
     * disabled. Example: with three courses and the current one at index 2, the previous button
     * shows courses[1] and fetches it, and the next button is disabled.
     */
    private void initBtn() {
        int i = getIndex();
        if(i > 0) {
            preBtn.setText(getCourseName(i-1));
            String pre_id = getCourseID(i-1);
            enableBtn(pre_id,true);
        } else {
            preBtn.setText("无");
            preBtn.setEnabled(false);
        }

        // i + 1 must be a valid index, so next is offered only while i is at most length - 2.
        if(i < GlobalConstants.courses.length
                -1) {
            nextBtn.setText(getCourseName(i+1));
            String next_id = getCourseID(i+1);
            enableBtn(next_id,false);
        } else {
            nextBtn.setText("无");
            nextBtn.setEnabled(false);
        }
    }

    /**
     * Scans the courses for an entry whose "id" string equals courseId. If none matches it returns
     * 0, so the screen behaves as though it were the first course.
     */
    private int getIndex() {
        int index = 0;
        for(int i=0; i<GlobalConstants.courses.length; i++) {
            String id = JSON.parseObject(GlobalConstants.courses[i]).get("id").toString();
            if(id.equals(courseId)) {
                index = i;
                break;
            }
        }
        return index;
    }

    private String getCourseName(int index) {
        return JSON.parseObject(GlobalConstants.courses[index]).get("courseName").toString();
    }

    private String getCourseID(int index) {
        return JSON.parseObject(GlobalConstants.courses[index]).get("id").toString();
    }

    /**
     * Fetches the course with the given id and stores it as preBean or nextBean. A video course
     * (type "1") is kept only if it has more than one resource; otherwise the matching button is
     * disabled. Courses of any other type are kept. The response token replaces the current token.
     */
    private void enableBtn(String id, final boolean isPre) {
        BaseRequest baseRequest = RequestMaker.getInstance().getCourse(token,code,id);
        getNetWorkHttp(baseRequest, new SimpleImpOnHttpCallBack<CourseBean>(null) {
            @Override
            public void onSuccessData(CourseBean bean, String str, int code) {
                List<CourseBean.ResourcesBean> resources = bean.getData().getResources();
                CourseBean.ResourcesBean temp = resources.get(0);
                token = bean.getData().getToken();
                if(temp.getResourceType().equals("1")) {
                    if (resources.size() > 1) {
                        if(isPre) {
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
                    if(isPre) {
                        preBean = bean;
                    } else {
                        nextBean = bean;
                    }

                }

            }
        });
    }




    /**
     * Makes the item at this position current and shows its picture. After 400 ms it plays that
     * item's MP3 from the start, unless the screen was paused in the meantime, and then refreshes
     * the list rows.
     */
    private void checkItem(int position) {
        dataItem = (CourseBean.ResourcesBean) audioAdapter.getItem(position);
        Glide.with(this).load(dataItem.getPic()).fitCenter().into(imgMP3);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isPause) {
                    playSound(true);
                }
            }
        }, 400);
        audioAdapter.notifyDataSetChanged();
    }

    /**
     * Stores the inverse of its argument in isStopPlaySound. Passing false stops looping and
     * pauses the clip at once. Passing true only allows looping again; it does not start playback.
     */
    public void setLoopPlayback(boolean isStop){
        isStopPlaySound = !isStop;
        if(!isStop)
            MediaPlayManager.pause();
    }
    public void setIsRecording(boolean isRecording){
        audioList.setRecording(isRecording);

    }
    /**
     * With noPausePlay false and the player paused, the paused clip resumes. Otherwise the current
     * item's MP3 starts from the beginning. On completion the method waits 600 ms and calls itself
     * again unless looping was stopped or the screen paused, which gives a loop with a short gap.
     */
    private void playSound(boolean noPausePlay) {
        if(dataItem!=null)
            if (MediaPlayManager.isPause() && !noPausePlay) {
                MediaPlayManager.resume();
            } else {
                MediaPlayManager.playSound(this, dataItem.getMp3(), new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isStopPlaySound && !isPause) {
                                    playSound(false);
                                }
                            }
                        },600);
                    }
                });
            }
    }


    /**
     * Fills the list with the course's resources and selects the first one, which also starts its
     * playback.
     */
    @Override
    public void dealLogicAfterInitView() {
        audioAdapter=new AudioAdapter(this,imgMP3);
        audioList.setAdapter(audioAdapter);
        initListViewData(1, audioList, audioAdapter, audioBean.getData().getResources());
        checkItem(0);
    }

    /**
     * Tapping the picture toggles looping. When looping is stopped, the tap clears the flag and
     * resumes or restarts the clip; otherwise it sets the flag and pauses.
     */
    @Override
    public void onClickEvent(View v) {
        switch (v.getId()){
            case R.id.imgMP3:
                if (isStopPlaySound) {
                    isStopPlaySound = false;
                    playSound(false);
                } else {
                    isStopPlaySound = true;
                    MediaPlayManager.pause();
                }
                break;
        }
    }






    /**
     * Uploads only when checkShareStatus passes; on failure that method shows its own toast.
     */
    private void push() {
        if (checkShareStatus()){
            pushToOSS();
        }

    }

    /**
     * Returns true only if each resource has a file path that exists on disk and a status of
     * STATUS_DONE. The first missing file or unfinished item shows a toast and returns false. An
     * empty resource list passes.
     */
    private boolean  checkShareStatus(){
        boolean status=false;
        for (CourseBean.ResourcesBean dataBean:audioBean.getData().getResources()) {
            if (!TextUtils.isEmpty(dataBean.getFilepath())&&new File(dataBean.getFilepath()).exists()){
                if (dataBean.status==BaseBean.STATUS_DONE){

                }else {
                    showToast("你还有未完成录制的课程");
                    return status;
                }

            }else {
                showToast("你还有未录制的课程");
                return status;
            }

        }
        status=true;

        return status;
    }
    /**
     * Collects the recording paths in resource order and uploads them while the dialog shows
     * progress such as "2/5". On success it hands the returned URLs to push. On error it closes
     * the dialog and reports the failed file's count.
     */
    private void pushToOSS() {
        showToast("开始上传中...");
        String[] files=new String[audioBean.getData().getResources().size()] ;
        int index=0;
        for (CourseBean.ResourcesBean dataBean:audioBean.getData().getResources()) {
            files[index++]=dataBean.getFilepath();
        }
        final ProgressDialog_Loading dialog= showProgressDialog("上传到仓库",true);
        OSSHelper.withAudio(files, new OSSHelper.UploadListener() {
            @Override
            public void onProgress(String url, int curCount, int totalCount) {
                Log.e("OSSHelper onProgress",url);
                dialog.setShowingText(String.format("进度：%s/%s",curCount,totalCount));
            }

            @Override
            public void onDone(String[] urls) {
                push(urls,dialog);

            }

            @Override
            public void onError(int curCount) {
                dialog.dismiss();
                showToast(String.format("第：%s文件，上传失败了！",curCount));
            }
        }).upload();
    }
    /**
     * Stores the URLs on the preview button first, so that if the server post fails a later tap
     * resends them without uploading again. The dubbing is posted with the fixed value "2", and on
     * success the updated token and the upload result are passed on to fetch share info.
     */
    private void push(final String[] urls, final ProgressDialog_Loading dialog) {
        btnPreview.setTag(urls);
        dialog.setShowingText("上传到服务器");
        BaseRequest baseRequest = RequestMaker.getInstance().dubbedUpload(token, code,courseId, urls, userId, "2");
        getNetWorkHttp(baseRequest, new SimpleImpOnHttpCallBack<UploadCourseBean>(dialog) {
            @Override
            public void onSuccessData(UploadCourseBean bean, String str, int code) {
                showToast("上传成功");
                token=bean.getData().getToken();
                getShareInfo(urls,bean,dialog);
            }
        });
    }

    /**
     * Requests share data for the dubbedId returned by the upload, using the token from that
     * response, then opens sharing with the refreshed token.
     */
    private void getShareInfo(final String[] urls, final UploadCourseBean coursebean, final ProgressDialog_Loading dialog) {
        BaseRequest baseRequest = RequestMaker.getInstance().dubbedShare(token, code,coursebean.getData().getDubbedId());
        getNetWorkHttp(baseRequest, new SimpleImpOnHttpCallBack<ShareBean>(dialog) {
            @Override
            public void onSuccessData(ShareBean bean, String str, int code) {
                Log.d("AudioDub", "onSuccessData");
                showToast("上传成功");
                token=bean.getData().getToken();
                share(urls,bean,coursebean.getData().getDubbedId());
            }
        });
    }

    /**
     * Builds the Share object from the server's share URL and title and the uploaded URLs. For
     * each resource, in list order, it adds the picture and the local recording path. The token,
     * code and dubbedId are passed along to ShareActivity.
     */
    private void share(String[] urls, final ShareBean bean, String dubbedId) {
        Share share=new Share();
        share.setUrl(bean.getData().getShareUrl());
        share.setContent(bean.getData().getShareTitle());
        share.setAppName("美谈英语");
        share.setDescription(bean.getData().getShareTitle());
        share.setTitle("美谈英语");
        share.setSummary("美谈英语");
        share.setAppShareIcon(R.mipmap.ic_launcher);
        share.setBitmapResID(R.mipmap.ic_launcher);
        share.setOssUrls(urls);

        List<CourseBean.ResourcesBean> data=audioBean.getData().getResources();

        ArrayList<String> pics=new ArrayList<String>();
        for (CourseBean.ResourcesBean dataBean:data){
            pics.add(dataBean.getPic());
        }
        share.setPics(pics);

        ArrayList<String> mp3s=new ArrayList<String>();
        for (CourseBean.ResourcesBean dataBean:data){
            mp3s.add(dataBean.getFilepath());
        }
        share.setMp3s(mp3s);
        share.setAudioType(ShareActivity.AUDIO_TYPE);

        share.setToken(token);
        share.setCode(code);
        share.setDubbedId(dubbedId);
        ShareActivity.show(this,share,userId, courseId);

    }

    /**
     * Asks for confirmation first. "继续" deletes each recorded file of this course before
     * finishing, and "取消" closes the dialog and keeps the screen.
     */
    @Override
    public void onBackPressed() {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setMessage("退出将清空你本次的配音，是否继续？")
                .setNegativeButton("取消", null)
                .setPositiveButton("继续", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if(audioBean!=null)
                            for (CourseBean.ResourcesBean dataBean:audioBean.getData().getResources()) {
                                if (!TextUtils.isEmpty(dataBean.getFilepath())){
                                    File file=new File(dataBean.getFilepath());
                                    file.delete();
                                }

                            }
                        finish();
                    }
                }).create();

        alertDialog.show();
    }

    /**
     * Sets isPause first so pending delayed callbacks skip playback. It then stops the study timer
     * and pauses and releases the shared player.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isPause = true;
        endStudyTime();
        MediaPlayManager.pause();
        MediaPlayManager.release();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
