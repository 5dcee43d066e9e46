/*
 * Builds BaseRequest objects for each server call without sending them. Each method fills a
 * parameter map and pairs it with a UrlEnum endpoint and a BaseParser typed to the expected bean.
 * The older endpoints send user_id and course_id from getBaseParams. The REST endpoints send
 * token, code and course fields instead. Several methods join a String array into one
 * comma-separated parameter. Methods that need GET change requestMethod through the request's
 * urlEnum after building it.
 */
package com.mivador.happygrowup.framework.request;

import com.mivador.happygrowup.beans.AppPicBean;
import com.mivador.happygrowup.beans.AudioBean;
import com.mivador.happygrowup.beans.CourseBean;
import com.mivador.happygrowup.beans.HomeworkBean;
import com.mivador.happygrowup.beans.NewStudyTimeBean;
import com.mivador.happygrowup.beans.PushLessonBean;
import com.mivador.happygrowup.beans.ShareBean;
import com.mivador.happygrowup.beans.StudyTimeBean;
import com.mivador.happygrowup.beans.UploadCourseBean;
import com.mivador.happygrowup.beans.VideoBean;
import com.mivador.happygrowup.framework.parser.BaseParser;

import java.util.HashMap;
import java.util.Map;

public class RequestMaker {
    private static volatile RequestMaker manager;

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance. The second check inside the lock stops two threads that both saw null from each
     * creating one.
     */
    public static RequestMaker getInstance() {
        if (manager == null) {
            synchronized (RequestMaker.class) {
                if (manager == null) {
                    manager = new RequestMaker();
                }
            }
        }
        return manager;
    }

    private Map<String, Object> getBaseParams(String userId, String courseId) {
        // Capacity 2 is only a sizing hint; callers such as pushLessonAudio add more keys and the
        // map grows.
        Map<String, Object> params = new HashMap<>(2);
        params.put("user_id", userId);
        params.put("course_id", courseId);
        return params;
    }

    /**
     * 获取视频课程数据
     */
    public BaseRequest getVideo(String userId, String courseId) {
        Map<String, Object> params = getBaseParams(userId, courseId);
        return new BaseRequest(params, UrlEnum.URL_GET_VIDEO, new BaseParser<VideoBean>(VideoBean.class));
    }

    /**
     * 获取音频课程数据
     */
    public BaseRequest getAudio(String userId, String courseId) {
        Map<String, Object> params = getBaseParams(userId, courseId);
        return new BaseRequest(params, UrlEnum.URL_GET_AUDIO, new BaseParser<AudioBean>(AudioBean.class));
    }

    /**
     * 获取音频上传时间
     */
    public BaseRequest getStudyTime(String userId, String courseId) {
        Map<String, Object> params = getBaseParams(userId, courseId);
        return new BaseRequest(params, UrlEnum.URL_STUDY_TIME, new BaseParser<StudyTimeBean>(StudyTimeBean.class));
    }

    /**
     * 上传音频
     */
    public BaseRequest pushLessonAudio(String userId, String courseId, boolean isshare, boolean ishomework, String[] dubbed) {
        Map<String, Object> params = getBaseParams(userId, courseId);
        // The flags are sent as 1 or 0 here, whereas getCourse and dubbedShareAndHomeWorke put
        // Boolean values.
        params.put("isshare", isshare ? 1 : 0);
        params.put("ishomework", ishomework ? 1 : 0);
        StringBuilder stringBuffer = new StringBuilder();
        // dubbed must not be null, because the for-each loop dereferences it; null entries are
        // skipped. Example: {"a", null, "b"} builds "a,b,".
        for (String values : dubbed) {
            if (values != null) {
                stringBuffer.append(values).append(",");
            }
        }
        // Drops the trailing comma, so the example becomes "a,b". With no non-null entries the
        // buffer stays empty and "" is sent.
        if (stringBuffer.length() >= 1) {
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);
        }
        params.put("dubbed", stringBuffer.toString());
        return new BaseRequest(params, UrlEnum.URL_UPLOAD_AUDIO, new BaseParser<PushLessonBean>(PushLessonBean.class));
    }

    /**
     * 上传视频
     */
    public BaseRequest pushLessonVideo(String userId, String courseId, boolean isshare, boolean ishomework, String dubbed) {
        Map<String, Object> params = getBaseParams(userId, courseId);
        params.put("isshare", isshare ? 1 : 0);
        params.put("ishomework", ishomework ? 1 : 0);
        params.put("dubbed", dubbed);
        return new BaseRequest(params, UrlEnum.URL_UPLOAD_VIDEO, new BaseParser<PushLessonBean>(PushLessonBean.class));
    }

    /**
     * 获取引导页面图片
     */
    public BaseRequest getAppPic() {
        // This endpoint takes no parameters, so null is passed instead of a map.
        return new BaseRequest(null, UrlEnum.URL_APP_PIC, new BaseParser<AppPicBean>(AppPicBean.class));
    }


    /**
     * 获取课程数据
     */
    public BaseRequest getCourse(String token, String code, String courseId) {
        Map<String, Object> params = new HashMap<>(4);
        params.put("token", token);
        params.put("code", code);
        params.put("courseId", courseId);
        // Unlike the upload flags, isAndroid is stored as a Boolean rather than 1 or 0.
        params.put("isAndroid", true);
        BaseRequest baseRequest = new BaseRequest(params, UrlEnum.URL_GET_COURSE, new BaseParser<CourseBean>(CourseBean.class));
        // UrlEnum defaults every constant to POST, and this switches the request's urlEnum to GET
        // after construction. A UrlEnum constant is a single shared object, so a change made on it
        // is seen by every request that uses that constant.
        baseRequest.urlEnum.requestMethod = UrlEnum.RequestMethod.GET;
        return baseRequest;
    }


    /**
     * 获取音频上传时间
     */
    public BaseRequest getNewStudyTime(String token, String code, String courseId, String studId) {
        Map<String, Object> params = new HashMap<>(4);
        params.put("token", token);
        params.put("code", code);
        params.put("courseId", courseId);
        params.put("studId", studId);
        BaseRequest baseRequest = new BaseRequest(params, UrlEnum.URL_NEW_STUDY_TIME, new BaseParser<NewStudyTimeBean>(NewStudyTimeBean.class));
        baseRequest.urlEnum.requestMethod = UrlEnum.RequestMethod.GET;
        return baseRequest;
    }

    /**
     * 上传音频文件url
     */
    public BaseRequest dubbedUpload(String token, String code, String
            courseId, String[] fileUrls, String studId, String courseType) {
        Map<String, Object> params = new HashMap<>(6);
        params.put("token", token);
        params.put("code", code);
        params.put("courseId", courseId);
        params.put("studId", studId);
        params.put("courseType", courseType);
        StringBuilder stringBuffer = new StringBuilder();
        // Same join as pushLessonAudio: fileUrls must be non-null, null entries are dropped, and
        // the trailing comma is removed below.
        for (String values : fileUrls) {
            if (values != null) {
                stringBuffer.append(values).append(",");
            }
        }
        if (stringBuffer.length() >= 1) {
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);
        }
        params.put("fileUrls", stringBuffer.toString());
        return new BaseRequest(params, UrlEnum.URL_DUBBED_UPLOAD, new BaseParser<UploadCourseBean>(UploadCourseBean.class));
    }

    /**
     * 配音上传
     */
    public BaseRequest dubbedUploadAndroid(String token, String code, String
            courseId, String[] fileUrls, String studId, String courseType) {
        Map<String, Object> params = new HashMap<>(6);
        params.put("token", token);
        params.put("code", code);
        params.put("courseId", courseId);
        params.put("studId", studId);
        params.put("courseType", courseType);
        StringBuilder stringBuffer = new StringBuilder();
        for (String values : fileUrls) {
            if (values != null) {
                stringBuffer.append(values).append(",");
            }
        }
        if (stringBuffer.length() >= 1) {
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);
        }
        params.put("fileUrls", stringBuffer.toString());
        // Differs from dubbedUpload only in the endpoint constant.
        return new BaseRequest(params, UrlEnum.URL_DUBBED_UPLOAD_Android, new BaseParser<UploadCourseBean>(UploadCourseBean.class));
    }

    /**
     * 上传作业
     */
    public BaseRequest dubbedShareAndHomeWorke(String token, String
            code, String courseId, String dubbedId, boolean ishomework) {
        // Unlike the other REST methods, this one converts token, code and dubbedId to numbers
        // before putting them.
        Map<String, Object> params = new HashMap<String, Object>(5);
        // Long.parseLong and Integer.parseInt throw NumberFormatException for null, empty or
        // non-numeric text. token must fit a long, and code and dubbedId must each fit an int.
        params.put("token", Long.parseLong(token));
        params.put("code", Integer.parseInt(code));
        params.put("dubbedId", Integer.parseInt(dubbedId));
        // isShare is always sent as false; only ishomework varies per call.
        params.put("isShare", false);
        params.put("isHomeWorke", ishomework);
        return new BaseRequest(params, UrlEnum.URL_DUBBED_SHAREANDHOMEWORK, new BaseParser<HomeworkBean>(HomeworkBean.class));
    }

    /**
     * 分享
     */
    public BaseRequest dubbedShare(String token, String code, String dubbedId) {
        Map<String, Object> params = new HashMap<>(3);
        params.put("token", token);
        params.put("code", code);
        params.put("dubbedId", dubbedId);
        BaseRequest baseRequest = new BaseRequest(params, UrlEnum.URL_DUBBED_SHARE, new BaseParser<ShareBean>(ShareBean.class));
        // Same GET switch as getCourse, applied to URL_DUBBED_SHARE; all three values are sent as
        // the strings given.
        baseRequest.urlEnum.requestMethod = UrlEnum.RequestMethod.GET;
        return baseRequest;

    }


}
