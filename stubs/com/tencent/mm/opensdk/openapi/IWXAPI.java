/*
 * Stand-in for the WeChat sharing SDK's API object. WeChat counts as installed when its package is
 * on the device; sendReq hands the message and scene over to it as an Intent and reports whether it
 * was handed over. It shares nothing further.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

public class IWXAPI {
    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    public static final String ACTION_SEND_MESSAGE = "com.tencent.mm.opensdk.SEND_MESSAGE";
    private final Context context;
    private final String appId;

    IWXAPI(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    public boolean isWXAppInstalled() {
        try {
            context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean sendReq(SendMessageToWX.Req req) {
        Intent intent = new Intent(ACTION_SEND_MESSAGE)
                .setPackage(WECHAT_PACKAGE)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("appId", appId)
                .putExtra("transaction", req.transaction)
                .putExtra("scene", req.scene)
                .putExtra("title", req.message.title)
                .putExtra("description", req.message.description)
                .putExtra("webpageUrl", ((WXWebpageObject) req.message.mediaObject).webpageUrl)
                .putExtra("thumbData", req.message.thumbData);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
