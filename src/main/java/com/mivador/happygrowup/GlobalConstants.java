/*
 * Holds app-wide constants and a few mutable static fields shared between screens. The constants
 * are server base URLs, network result codes, Bundle keys used to pass user, course, token and
 * code between activities, share-target and media-type keys, and audio/video stage codes. The
 * non-final fields DeviceToken, courses, videoCourseBean and IS_DEBUG act as global state that any
 * class can read or replace.
 */
package com.mivador.happygrowup;

import com.mivador.happygrowup.beans.CourseBean;

public class GlobalConstants {

    public static final String HTTP_URL = "http://app.studyhub.example";
    public static final String H5_BASE_URL="http://wap.learnsite.example/index.php?g=wap&m=login&a=index";
    /**
     * Result code for no network; NET_OK_CODE is the success value.
     */
    public static final int NO_NET_CODE = -100;
    public static final int NET_OK_CODE = 1;
    public static final String TOKEN_KEY = "token_key";
    public static final String CODE_KEY = "code_key";
    public static final String CID = "cid";
    public static final String UID = "uid";
    public static final String COURSES_KEY = "courses_key";
    public static final String VALUE = "value";
    public static final String KEY = "key";
    public static final String CONTENT = "content";
    public static final String TITLE = "title";
    public static final String THUMIMAGE = "thumImage";
    public static final String WEBPAGE = "webpage";
    public static String DeviceToken;
    public static final String WECHATSESSION = "WechatSession";
    public static final String WECHATTIMELINE = "WechatTimeLine";
    public static final String MERGED_VIDEO = "video";//合成后的视频
    public static final String SLIENCE_VIDEO = "slience_video";//无声视频
    public static final String SLIENCE_AUDIO = "slience_audio";//无声音频
    public static final String COMPLETE_VIDEO = "complete_video";//完整的版权视频
    public static final String COMPLETE_AUDIO = "complete_audio";//完整的版权音频
    public static final int DEFAULT_NUM = 10;

    public static final String MEDIA_TYPE_VIDEO = "video";
    public static  final String MEDIA_TYPE_AUDIO = "audio";
    public static final int AUDIO_END = 21;
    public static final int AUDIO_START = 22;
    public static final int VIDEO_START = 11;
    public static final int VIDEO_CONTINUE  = 12;
    public static final String TYPE = "type";   //视频或者音频
    /**
     * Must be filled before a dubbing screen builds its buttons. Each entry is parsed as a JSON
     * object with "id" and "courseName" fields to find neighbouring courses.
     */
    public static String[] courses;

    public static CourseBean videoCourseBean;
    public static boolean IS_DEBUG = false;
}
