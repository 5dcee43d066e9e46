/*
 * Builds and sends WeChat web-page shares. with(activity) keeps the activity, useWechat creates
 * the SDK api for an app id, and shareSession or shareTimeLine choose the target scene. Both go
 * through one share method. It checks that WeChat is installed, turns a Share into a web-page
 * message with a scaled JPEG thumbnail, sends it, and reports the send result to the caller's
 * Callback on the calling thread.
 */
package com.mivador.happygrowup.open.factory;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.mivador.happygrowup.open.bean.Share;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * 第三方分享：OpenBuilder.with(activity).useWechat(appId).shareSession(share, callback)
 */
public class OpenBuilder {

    /**
     * Edge length in pixels of the square thumbnail. The source is stretched to this square
     * whatever its aspect ratio.
     */
    private static final int THUMB_SIZE = 120;

    /**
     * Gives the inner Wechat class the context for the SDK api and the resources for decoding the
     * fallback thumbnail.
     */
    private final Activity activity;

    private OpenBuilder(Activity activity) {
        this.activity = activity;
    }

    public static OpenBuilder with(Activity activity) {
        return new OpenBuilder(activity);
    }

    /**
     * The last argument asks the SDK to check the app signature.
     */
    public Wechat useWechat(String appId) {
        return new Wechat(WXAPIFactory.createWXAPI(activity, appId, true));
    }

    /**
     * An inner, not static, class, so it can read the enclosing builder's activity.
     */
    public class Wechat {
        private final IWXAPI api;

        private Wechat(IWXAPI api) {
            this.api = api;
        }

        /** 分享到微信会话 */
        public void shareSession(Share share, Callback callback) {
            share(share, SendMessageToWX.Req.WXSceneSession, callback);
        }

        /** 分享到朋友圈 */
        public void shareTimeLine(Share share, Callback callback) {
            share(share, SendMessageToWX.Req.WXSceneTimeline, callback);
        }

        /**
         * The callback is called exactly once and must not be null. When WeChat is missing, no
         * message is built and only onActionFailed runs.
         */
        private void share(Share share, int scene, Callback callback) {
            if (!api.isWXAppInstalled()) {
                callback.onActionFailed();
                return;
            }
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = share.getUrl();
            WXMediaMessage message = new WXMediaMessage(webpage);
            message.title = share.getTitle();
            message.description = share.getDescription();
            // A bitmap set at runtime wins over bitmapResID. After an Intent trip the bitmap is
            // gone, so the resource id supplies the thumbnail. When neither yields a bitmap, the
            // message is sent without thumbData.
            Bitmap bitmap = share.getThumbBitmap() != null ? share.getThumbBitmap()
                    : BitmapFactory.decodeResource(activity.getResources(), share.getBitmapResID());
            if (bitmap != null) {
                ByteArrayOutputStream thumb = new ByteArrayOutputStream();
                // Scales to 120 by 120 and encodes the result as JPEG at quality 85 into the
                // message's thumbnail bytes.
                Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true).compress(Bitmap.CompressFormat.JPEG, 85, thumb);
                message.thumbData = thumb.toByteArray();
            }
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // A time-based transaction string lets a response from the SDK be matched to this
            // request.
            req.transaction = "webpage" + System.currentTimeMillis();
            req.message = message;
            req.scene = scene;
            // True means only that the SDK accepted the request for WeChat. Whether the user
            // finished sharing is not known here.
            if (api.sendReq(req)) {
                callback.onActionSuccess();
            } else {
                callback.onActionFailed();
            }
        }
    }

    public interface Callback {
        void onActionSuccess();

        void onActionFailed();
    }
}
