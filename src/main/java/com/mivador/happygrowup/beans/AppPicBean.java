/*
 * Response holding a list of entries, each with one picture address in ad_pic.
 */
package com.mivador.happygrowup.beans;

import com.mivador.happygrowup.framework.response.BaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * 引导页图片
 */
public class AppPicBean extends BaseResponse {

    public List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * Serializable, so entries can be put in an Intent or Bundle.
     */
    public static class DataBean implements Serializable {
        public String ad_pic;

        public String getAd_pic() {
            return ad_pic;
        }
    }
}
