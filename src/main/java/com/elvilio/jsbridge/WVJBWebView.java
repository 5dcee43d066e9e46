/*
 * Connects page JavaScript to native handlers. injectBridge installs a global
 * WebViewJavascriptBridge object. Its callHandler stores the page callback under a fresh id and
 * sends a JSON message through the JavascriptBridge interface. send moves the message to the main
 * thread, and dispatch hands it to the handler registered under handlerName. The handler's
 * response is evaluated as a _handleResponse call, which runs the stored callback and forgets it.
 * injectBridge must run after each page load, because the interface alone gives the page no
 * callHandler.
 */
package com.elvilio.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 页面与原生之间的桥：页面用 WebViewJavascriptBridge.callHandler(name, data, callback) 调用注册的处理器，
 * 处理器的回答送回页面的 callback
 */
public class WVJBWebView extends WebView {

    private static final String INTERFACE_NAME = "WVJBInterface";
    /**
     * The window check means a second injection keeps the first object and its pending callbacks.
     * Ids count up from cb_1 per page, and _handleResponse deletes the id before calling back, so
     * each callback runs at most once.
     */
    private static final String BRIDGE_SCRIPT = "if(!window.WebViewJavascriptBridge){window.WebViewJavascriptBridge={"
            + "callbacks:{},uniqueId:0,"
            + "callHandler:function(handlerName,data,callback){var callbackId='cb_'+(++this.uniqueId);"
            + "this.callbacks[callbackId]=callback;"
            + INTERFACE_NAME + ".send(JSON.stringify({handlerName:handlerName,data:data,callbackId:callbackId}));},"
            + "_handleResponse:function(message){var callback=this.callbacks[message.callbackId];"
            + "delete this.callbacks[message.callbackId];if(callback){callback(message.data);}}};"
            + "document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'));}";

    private final Map<String, WVJBHandler> handlers = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public WVJBWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addJavascriptInterface(new JavascriptBridge(), INTERFACE_NAME);
    }

    public void registerHandler(String handlerName, WVJBHandler handler) {
        handlers.put(handlerName, handler);
    }

    /** 页面加载完后给页面装上调用处理器的脚本 */
    public void injectBridge() {
        evaluateJavascript(BRIDGE_SCRIPT, null);
    }

    private void dispatch(String message) {
        JSONObject json = JSON.parseObject(message);
        // A message with an unknown name is dropped, and its page callback then stays stored and
        // is never called.
        WVJBHandler handler = handlers.get(json.getString("handlerName"));
        if (handler == null) {
            return;
        }
        final String callbackId = json.getString("callbackId");
        handler.request(json.get("data"), new WVJBResponseCallback() {
            @Override
            public void callback(Object data) {
                JSONObject response = new JSONObject();
                response.put("callbackId", callbackId);
                response.put("data", data);
                // The response JSON is placed inline as a script literal, and evaluateJavascript
                // needs the main thread, so handlers should answer there.
                evaluateJavascript("WebViewJavascriptBridge._handleResponse(" + response.toJSONString() + ");", null);
            }
        });
    }

    /** 页面的消息从这里进来，在主线程处理 */
    public class JavascriptBridge {
        @JavascriptInterface
        public void send(final String message) {
            // JavascriptInterface methods are called off the main thread, hence the post before
            // touching handlers or the WebView.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatch(message);
                }
            });
        }
    }

    public interface WVJBHandler {
        void request(Object data, WVJBResponseCallback callback);
    }

    public interface WVJBResponseCallback {
        void callback(Object data);
    }
}
