/*
 * Lists the server endpoints the request layer calls, each holding a path fragment and an HTTP
 * method that starts as POST. The first six constants are query strings of g, m and a parameters,
 * and the rest are REST paths beginning with "/rest/". RequestMethod pairs each method with its
 * name string.
 */
package com.mivador.happygrowup.framework.request;

public enum UrlEnum {
    /**
     * 音频
     */
    URL_GET_AUDIO("g=Api&m=Getcourse&a=get_audio"),
    /**
     * 视频
     */
    URL_GET_VIDEO("g=Api&m=Getcourse&a=get_video"),
    /**
     * 标记
     */
    URL_UPLOAD_VIDEO("g=Api&m=Getcourse&a=upload_video"),
    /**
     * 标记
     */
    URL_UPLOAD_AUDIO("g=Api&m=Getcourse&a=upload_audio"),
    /**
     * 时间
     */
    URL_STUDY_TIME("g=Api&m=Getcourse&a=study_time"),
    /**
     * 引导页图片
     */
    URL_APP_PIC("g=api&m=picture&a=getEnterAppPic&top=1"),

    /**
     * 获取课程
     */
    URL_GET_COURSE("/rest/course/partResource"),


    /**
     * 获取音频上传时间
     */
    URL_NEW_STUDY_TIME("/rest/study/studyTime"),

    /**
     * 上传音频文件url
     */
    URL_DUBBED_UPLOAD("/rest/dubbed/dubbedUpload"),

    /**
     * 上传音频文件url Android
     */
    URL_DUBBED_UPLOAD_Android("/rest/dubbed/androidDubbedUpload"),

    /**
     * 上传作业
     */
    URL_DUBBED_SHAREANDHOMEWORK("/rest/dubbed/dubbedShareAndHomeWorke"),

    /**
     * 分享
     */
    URL_DUBBED_SHARE("/rest/dubbed/dubbedShare");


    /**
     * 链接
     */
    public String url;
    /**
     * 请求方式
     */
    public RequestMethod requestMethod = RequestMethod.POST;

    /**
     * Every constant above uses this constructor, so each one keeps the POST default until code
     * assigns requestMethod.
     */
    UrlEnum(String url) {
        this.url = url;
    }

    UrlEnum(String url, RequestMethod requestMethod) {
        this.url = url;
        this.requestMethod = requestMethod;
    }

    public enum RequestMethod {
        POST("POST"),
        GET("GET");

        private String requestMethodName;

        RequestMethod(String requestMethodName) {
            this.requestMethodName = requestMethodName;
        }

        /**
         * For both constants this matches name(): "POST" or "GET".
         */
        public String getRequestMethodName() {
            return requestMethodName;
        }
    }


}
