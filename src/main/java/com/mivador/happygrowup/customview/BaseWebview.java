/*
 * WVJBWebView with JavaScript turned on, so the bridge script and the page's callHandler calls can
 * run.
 */
package com.mivador.happygrowup.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

import com.elvilio.jsbridge.WVJBWebView;

/**
 * H5页面使用的WebView，开启JavaScript
 */
public class BaseWebview extends WVJBWebView {

    @SuppressLint("SetJavaScriptEnabled")
    public BaseWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
    }
}
