/*
 * Stand-in for the push service that gives the app its device token. It answers, on the main
 * thread, a token made from the device, or a failure when the device has nothing to make it from.
 */
package com.umeng.message;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class PushAgent {
    private final Context context;

    private PushAgent(Context context) {
        this.context = context;
    }

    public static PushAgent getInstance(Context context) {
        return new PushAgent(context.getApplicationContext());
    }

    public void register(final IUmengRegisterCallback callback) {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(device)) {
            device = Build.FINGERPRINT;
        }
        final String source = device + "/" + context.getPackageName();
        final boolean known = !TextUtils.isEmpty(device);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!known) {
                callback.onFailure("no device id", "");
                return;
            }
            try {
                StringBuilder token = new StringBuilder();
                for (byte b : MessageDigest.getInstance("SHA-256").digest(source.getBytes(StandardCharsets.UTF_8))) {
                    token.append(String.format("%02x", b));
                }
                callback.onSuccess(token.toString());
            } catch (Exception e) {
                callback.onFailure(e.getMessage(), "");
            }
        });
    }
}
