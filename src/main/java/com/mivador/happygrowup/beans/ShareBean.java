/*
 * Share response whose data holds the link, the title and a token.
 */
package com.mivador.happygrowup.beans;

import com.mivador.happygrowup.framework.response.BaseResponse;

import java.io.Serializable;

/**
 * 分享信息
 */
public class ShareBean extends BaseResponse {

    public DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * Payload with shareUrl, shareTitle and token, each read through a getter, and Serializable
     * like the other payloads.
     */
    public static class DataBean implements Serializable {
        public String shareUrl;
        public String shareTitle;
        public String token;

        public String getShareUrl() {
            return shareUrl;
        }

        public String getShareTitle() {
            return shareTitle;
        }

        public String getToken() {
            return token;
        }
    }
}
