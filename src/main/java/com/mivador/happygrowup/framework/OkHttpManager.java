/*
 * Sends each BaseRequest through one shared OkHttpClient and delivers the outcome on the main
 * thread. GET requests carry params as query parameters, and other requests carry them as a JSON
 * body. The reply is parsed with the request's own parser. The callback gets onSuccess only when
 * ret_code equals NET_OK_CODE, and otherwise onFail with ret_msg and ret_code. Network errors
 * report NO_NET_CODE.
 */
package com.mivador.happygrowup.framework;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.mivador.happygrowup.GlobalConstants;
import com.mivador.happygrowup.framework.request.BaseRequest;
import com.mivador.happygrowup.framework.request.UrlEnum;
import com.mivador.happygrowup.framework.response.BaseResponse;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 网络请求，结果回到主线程
 */
public class OkHttpManager {

    /**
     * Volatile to support the double-checked lazy creation in getManager.
     */
    private static volatile OkHttpManager manager;
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    /**
     * One client for all calls, shared with DownloadManager through getClient.
     */
    private final OkHttpClient client = new OkHttpClient();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static OkHttpManager getManager() {
        if (manager == null) {
            synchronized (OkHttpManager.class) {
                if (manager == null) {
                    manager = new OkHttpManager();
                }
            }
        }
        return manager;
    }

    public OkHttpClient getClient() {
        return client;
    }

    public Call getHttpData(final BaseRequest request, final OnHttpCallBack callBack) {
        Request.Builder builder = new Request.Builder();
        // The request's UrlEnum decides between a GET and a JSON POST.
        if (request.urlEnum.requestMethod == UrlEnum.RequestMethod.GET) {
            HttpUrl.Builder url = HttpUrl.get(request.getUrl()).newBuilder();
            if (request.params != null) {
                for (Map.Entry<String, Object> param : request.params.entrySet()) {
                    // Values go through String.valueOf, so a null value is sent as the text
                    // "null".
                    url.addQueryParameter(param.getKey(), String.valueOf(param.getValue()));
                }
            }
            builder.url(url.build()).get();
        } else {
            // Without params, the body is an empty JSON object.
            String body = request.params == null ? "{}" : JSON.toJSONString(request.params);
            builder.url(request.getUrl()).post(RequestBody.create(JSON_TYPE, body));
        }
        Call call = client.newCall(builder.build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onFail(e.getMessage(), GlobalConstants.NO_NET_CODE);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reads the whole body into memory before parsing.
                final String json = response.body().string();
                BaseResponse result;
                try {
                    // 每个bean都继承BaseResponse，解析一次即可读到ret_code
                    result = (BaseResponse) request.parser.parse(json);
                } catch (Exception e) {
                    // A body the parser rejects becomes a fallback response carrying the HTTP
                    // status and message, for example 500 and its reason. That response goes to
                    // onFail unless the status equals NET_OK_CODE.
                    result = new BaseResponse("", response.code(), response.message());
                }
                final BaseResponse answer = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (answer.ret_code == GlobalConstants.NET_OK_CODE) {
                            callBack.onSuccess(answer, json, answer.ret_code);
                        } else {
                            callBack.onFail(answer.ret_msg, answer.ret_code);
                        }
                    }
                });
            }
        });
        // Returned so the caller can cancel the request.
        return call;
    }

    public interface OnHttpCallBack<T> {
        void onSuccess(T t, String json, int code);

        void onFail(String msg, int code);
    }
}
