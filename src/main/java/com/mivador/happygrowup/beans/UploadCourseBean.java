/*
 * Result of uploading a dub, where data returns a token and a dubbedId.
 */
package com.mivador.happygrowup.beans;

import com.mivador.happygrowup.framework.response.BaseResponse;

import java.io.Serializable;

/**
 * 配音上传结果
 */
public class UploadCourseBean extends BaseResponse {

    public DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * Serializable payload whose two string fields are read through getters.
     */
    public static class DataBean implements Serializable {
        public String token;
        public String dubbedId;

        public String getToken() {
            return token;
        }

        public String getDubbedId() {
            return dubbedId;
        }
    }
}
