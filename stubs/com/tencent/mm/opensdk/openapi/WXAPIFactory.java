/*
 * Stand-in for the WeChat sharing SDK's factory (WeChat itself is a host program, not rebuilt).
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI(context.getApplicationContext(), appId);
    }
}
