/*
 * Holds the parameters, endpoint and parser of one API call, and builds the call's full URL from
 * the server base address.
 */
package com.mivador.happygrowup.framework.request;

import com.mivador.happygrowup.GlobalConstants;
import com.mivador.happygrowup.framework.parser.BaseParser;

import java.util.Map;

/**
 * 一次接口请求：参数、接口地址和解析器
 */
public class BaseRequest {

    public Map<String, Object> params;
    public UrlEnum urlEnum;
    public BaseParser parser;

    public BaseRequest(Map<String, Object> params, UrlEnum urlEnum, BaseParser parser) {
        this.params = params;
        this.urlEnum = urlEnum;
        this.parser = parser;
    }

    /**
     * /rest/... 接在域名后，g=...&m=...&a=... 是 index.php 的参数
     */
    public String getUrl() {
        // Example: g=wap&m=login&a=index gives HTTP_URL + /index.php?g=wap&m=login&a=index, while
        // a url starting with a slash is appended as is. params never enter the URL here.
        if (urlEnum.url.startsWith("/")) {
            return GlobalConstants.HTTP_URL + urlEnum.url;
        }
        return GlobalConstants.HTTP_URL + "/index.php?" + urlEnum.url;
    }
}
