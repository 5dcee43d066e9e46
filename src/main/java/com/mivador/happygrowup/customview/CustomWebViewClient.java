/*
 * On each finished page, installs the JavaScript bridge into the BaseWebview and hides the
 * BrowserActivity's loading dialog.
 */
package com.mivador.happygrowup.customview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mivador.happygrowup.activity.BrowserActivity;

/**
 * 页面加载完后装上桥并关闭“数据加载中”
 */
public class CustomWebViewClient extends WebViewClient {

    private final BaseWebview webView;
    private final BrowserActivity activity;

    public CustomWebViewClient(BaseWebview webView, BrowserActivity activity) {
        this.webView = webView;
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Runs on every page finish, and the script's own guard keeps any existing bridge object.
        webView.injectBridge();
        activity.disMissProgressDialog();
    }
}
