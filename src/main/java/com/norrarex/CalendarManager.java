/*
 * Native module that React Native exposes under the name "CalendarManager". JavaScript calls
 * addEvent with an action name and a map, and the method acts on that name. Most branches turn the
 * ReadableMap into text, parse it with fastjson and read fields from its nested "NativeMap"
 * object. Results return through the JavaScript callback, either directly or after an upload
 * finishes. Other branches open a share dialog or a dubbing screen once an image load or course
 * request completes. The current activity from the React context is used for all UI work, so these
 * calls need an activity to be attached.
 */
package com.norrarex;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.mivador.happygrowup.GlobalConstants;
import com.mivador.happygrowup.activity.AudioDubActivity;
import com.mivador.happygrowup.activity.VideoDubActivity;
import com.mivador.happygrowup.beans.CourseBean;
import com.mivador.happygrowup.customview.ShareView;
import com.mivador.happygrowup.framework.OkHttpManager;
import com.mivador.happygrowup.framework.callback.SimpleImpOnHttpCallBack;
import com.mivador.happygrowup.framework.request.BaseRequest;
import com.mivador.happygrowup.framework.request.RequestMaker;
import com.mivador.happygrowup.open.bean.Share;
import com.mivador.happygrowup.utils.FileUtil;
import com.mivador.happygrowup.utils.OSSHelper;

import java.io.File;
import java.util.List;

import okhttp3.Call;

/**
 * RN调用原生交互逻辑
 */

public class CalendarManager extends ReactContextBaseJavaModule {

    private static final String DURATION_SHORT_KEY = "SHORT";
    private static final String DURATION_LONG_KEY = "LONG";
    List<String> delayfiles;
    private String[] audioArray = new String[0];
    private JSONArray dataArray;
    // 视频路径
    private String videoPath;

    public CalendarManager(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * JavaScript finds this module by the returned name, so changing it breaks every NativeModules
     * reference to it.
     */
    @Override
    public String getName() {
        return "CalendarManager";
    }

    /**
     * Bridge echo check: the callback gets null as its first (error) argument and, as its second,
     * the input string with a suffix added.
     */
    @ReactMethod
    public void testDemo(String str, Callback callBack) {
        callBack.invoke(null, str + " from java");
    }

    /**
     * Holds the call from the most recent getNetWorkHttp request, and each new request replaces
     * it.
     */
    private Call okHttpCall;

    /**
     * 调接口使用
     *
     * @param baseRequest
     * @param onHttpCallBack
     */
    public void getNetWorkHttp(BaseRequest baseRequest, OkHttpManager.OnHttpCallBack onHttpCallBack) {

        okHttpCall = OkHttpManager.getManager().getHttpData(baseRequest, onHttpCallBack);
    }

    /**
     * Names other than the ones below are ignored, and the callback is never invoked for them, nor
     * for Compose, Share or setKeyFrame.
     */
    @ReactMethod
    public void addEvent(String name, ReadableMap location, Callback callback) throws JSONException {
        if (name.equals("Compose")) {
            Log.d("ljj", "addEvent: " + name+location.toString());

        } else if (name.equals("Share")) {
            Log.d("ljj", "addEvent: " + name+location.toString());
            // The ReadableMap's string form is parsed as JSON, and its NativeMap entry holds the
            // real fields. A missing key makes get return null, and the toString call then throws.
            JSONObject json = JSON.parseObject(location.toString());
            final JSONObject nativeMap = JSON.parseObject(json.get("NativeMap").toString());
            final String thumImage = nativeMap.get("thumImage").toString();
            final String title = nativeMap.get("title").toString();
            final String content = nativeMap.get("content").toString();
            final String webpage = nativeMap.get("webpage").toString();
            // The Glide load and the dialog both run on the UI thread because React methods are
            // called off it.
            super.getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The thumbnail is loaded as a bitmap for the share card, and the share dialog
                    // opens whether the load succeeds or fails.
                    Glide.with(getCurrentActivity()).load(thumImage).asBitmap().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            Share share = new Share();
                            share.setUrl(webpage);
                            share.setContent(content);
                            share.setDescription(content);
                            share.setAppName("美谈美语");
                            share.setTitle(title);
                            share.setAppShareIcon(R.mipmap.ic_launcher);
                            share.setThumbBitmap(resource);
                            ShareView shareDialog = new ShareView(getCurrentActivity(), share);
                            shareDialog.show();
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            Share share = new Share();
                            share.setUrl(webpage);
                            share.setContent(content);
                            share.setDescription(content);
                            share.setAppName("美谈美语");
                            share.setTitle(title);
                            share.setAppShareIcon(R.mipmap.ic_launcher);
                            // On failure, the launcher icon resource takes the place of the
                            // downloaded thumbnail, so sharing still goes ahead.
                            share.setBitmapResID(R.mipmap.ic_launcher);
                            ShareView shareDialog = new ShareView(getCurrentActivity(), share);
                            shareDialog.show();
                        }
                    });
                }
            });


        } else if (name.equals("Devicetoken")) {
            // 返回devicetoken
             Log.d("ljj", "addEvent: "+GlobalConstants.DeviceToken);
            // An unset token and an empty token both yield an empty string, so JavaScript always
            // receives a string and never null.
            if (GlobalConstants.DeviceToken != null && GlobalConstants.DeviceToken.length() > 0) {
                callback.invoke(null, GlobalConstants.DeviceToken);
            } else {
                callback.invoke(null, "");
            }
        } else if (name.equals("UploadPic")) {
            JSONObject json = JSON.parseObject(location.toString());
            JSONObject nativeMap = JSON.parseObject(json.get("NativeMap").toString());
            String url = nativeMap.get("url").toString();
            // initPath cleans the picture path, and the path is uploaded as a one-element batch.
            // Progress updates are ignored.
            OSSHelper.withPhoto(new String[]{initPath(url)}, new OSSHelper.UploadListener() {
                @Override
                public void onProgress(String url, int curCount, int totalCount) {

                }

                @Override
                public void onDone(String[] urls) {
                    // Only the first returned URL is passed back. An empty result array leaves the
                    // callback uninvoked.
                    if (urls.length > 0) {
                        callback.invoke(null, urls[0]);
                    }
                }

                @Override
                public void onError(int curCount) {
                    // Failure is reported through the first callback argument with a fixed message
                    // and a null result.
                    callback.invoke("上传失败", null);
                }
            }).upload();
        } else if (name.equals("setKeyFrame")) {
            Log.d("ljj", "addEvent: "+name+location);
        }else if(name.equals("toLearn1")){
            JSONObject json = JSON.parseObject(location.toString());
            JSONObject nativeMap = JSON.parseObject(json.get("NativeMap").toString());
            String studId = nativeMap.get("studId").toString();
            String id = nativeMap.get("id").toString();
            String type = nativeMap.get("courseType").toString();
            String token = nativeMap.get("token").toString();
            String code = nativeMap.get("code").toString();
            String courseStr = nativeMap.get("courses").toString();
            JSONArray courseArray = JSONArray.parseArray(courseStr);
            // The courses JSON array is copied element by element into a string array and stored
            // globally before the course request is sent. For example, ["a","b"] becomes a
            // two-slot array.
            final String courses[] =new String[courseArray.size()];
            for(int i=0;i<courseArray.size();i++){
                courses[i] =courseArray.getString(i);
            }
            GlobalConstants.courses= courses;

            BaseRequest baseRequest = RequestMaker.getInstance().getCourse(token,code,id);
            // Nothing is sent back to JavaScript for this branch. The only outcome is a dubbing
            // screen opened from onSuccessData.
            getNetWorkHttp(baseRequest, new SimpleImpOnHttpCallBack<CourseBean>(null) {

                @Override
                public void onSuccessData(CourseBean courseBean, String result, int codenum) {

                    //资源
                    List<CourseBean.ResourcesBean> resources = courseBean.getData().getResources();
                    //设置章节数据
                    if (resources.size() > 1 || resources.size() == 1 && !resources.get(0).getResourceType().equals("1")) {
                        CourseBean.ResourcesBean temp = resources.get(0);

                        // The first resource's type picks the screen: "1" opens video dubbing and
                        // any other value opens audio dubbing. Both receive the same ids, course,
                        // token and code.
                        if (temp.getResourceType().equals("1")) {//视频配音

                            VideoDubActivity.show(getCurrentActivity(), studId, id, courseBean, token, code);

                        } else {//音频配音
                            AudioDubActivity.show(getCurrentActivity(), studId, id, courseBean, token, code);
                        }
                    }
                }
            });
        }

    }

    private String initPath(String path) {
        path = path.replace("\"", "");
        path = path.replace("\\", "");
        if (path.startsWith("file://")) {
            path = path.replace("file://", "");
        }

        File file = new File(path);
        String temp = FileUtil.getFileAbsolutePath(getCurrentActivity(), Uri.fromFile(file));
        // 无法解析时使用原路径
        if (temp == null) {
            temp = path;
        }

        return temp;
    }
}
