/*
 * Robolectric tests of the browser screen and its JavaScript bridge. They cover the default and
 * extra-given URLs, the loading dialog and back handling, and cache handlers that answer only for
 * the app's own page. They also cover starting a course recording, the share popup, and taking or
 * picking a photo that is uploaded before its URL is returned to the page. Messages go straight
 * into the WVJBInterface object on the WebView, and answers are read from the last script the page
 * evaluated.
 */
package com.mivador.happygrowup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SearchRecentSuggestionsProvider;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.PopupWindow;

import com.elvilio.jsbridge.WVJBWebView;
import com.mivador.happygrowup.customview.BaseWebview;
import com.mivador.happygrowup.customview.PhotoPopupWindow;
import com.mivador.happygrowup.customview.ShareView;
import com.mivador.happygrowup.open.bean.Share;
import com.norrarex.AppTest;
import com.norrarex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest extends AppTest {
    private BrowserActivity activity;
    private BaseWebview webView;
    private ShadowWebView page;
    /**
     * Counter behind the callback ids cb_1, cb_2 and so on, advanced once per send within a test.
     */
    private int messages;

    @Before
    public void open() {
        activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        webView = activity.findViewById(R.id.myWebView);
        page = shadowOf(webView);
    }

    /** What a page's WebViewJavascriptBridge.callHandler sends; answers its callback id. */
    private String send(String handlerName, String data) {
        // Example: as the first message, send("getCacheObject", "{\"key\":\"sid\"}") builds one
        // JSON object with handlerName, data and callbackId cb_1. data is inserted raw, so it must
        // already be JSON.
        String callbackId = "cb_" + (++messages);
        ((WVJBWebView.JavascriptBridge) page.getJavascriptInterface("WVJBInterface"))
                .send("{\"handlerName\":\"" + handlerName + "\",\"data\":" + data + ",\"callbackId\":\"" + callbackId + "\"}");
        return callbackId;
    }

    /** Sends as a page does and answers the script run in the page. */
    private String callHandler(String handlerName, String data) {
        String callbackId = send(handlerName, data);
        // The answer arrives as evaluated JavaScript carrying the callback id, and waiting on that
        // id keeps an earlier script from being taken for this answer.
        waitFor(() -> String.valueOf(page.getLastEvaluatedJavascript()).contains(callbackId));
        return page.getLastEvaluatedJavascript();
    }

    @Test
    public void opensDefaultPageDismissesLoadingOnLoadAndClosesOnBack() {
        assertEquals("http://webapp.example/index.php?g=wap&m=login&a=index", page.getLastLoadedUrl());
        Dialog loading = ShadowDialog.getLatestDialog();
        // The loading dialog stays open until onPageFinished, which also injects the bridge
        // script.
        assertTrue(loading.isShowing());
        page.getWebViewClient().onPageFinished(webView, page.getLastLoadedUrl());
        assertFalse(loading.isShowing());
        assertTrue(page.getLastEvaluatedJavascript().contains("WebViewJavascriptBridge"));
        activity.onBackPressed();
        // Back alone leaves the activity open; only the back image closes it.
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.img_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void opensTheUrlOfItsExtras() {
        Intent intent = new Intent().putExtra(BrowserActivity.BROWSER_URL, "http://webapp.example/page.html");
        BrowserActivity other = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        assertEquals("http://webapp.example/page.html", shadowOf((BaseWebview) other.findViewById(R.id.myWebView)).getLastLoadedUrl());
    }

    @Test
    public void cacheHandlersSaveReadAndDelete() {
        assertTrue(callHandler("setCacheObject", "{\"key\":\"sid\",\"value\":\"abc\"}").contains("保存成功"));
        assertTrue(callHandler("getCacheObject", "{\"key\":\"sid\"}").contains("\"data\":\"abc\""));
        String url = page.getLastLoadedUrl();
        webView.loadUrl("http://other.example/");
        // On another site's page, after one main-looper pass, neither call has been answered.
        String set = send("setCacheObject", "{\"key\":\"sid\",\"value\":\"x\"}"), get = send("getCacheObject", "{\"key\":\"sid\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(page.getLastEvaluatedJavascript().contains(set) || page.getLastEvaluatedJavascript().contains(get));
        // Back on the original URL, the saved value is still there. After deletion, a read answers
        // an empty string.
        webView.loadUrl(url);
        assertTrue(callHandler("getCacheObject", "{\"key\":\"sid\"}").contains("\"data\":\"abc\""));
        assertTrue(callHandler("deleteCacheObject", "{\"key\":\"sid\"}").contains("删除成功"));
        assertTrue(callHandler("getCacheObject", "{\"key\":\"sid\"}").contains("\"data\":\"\""));
    }

    @Test
    public void startRecordingRequestsTheCourseWithAProgressDialog() {
        for (String type : new String[]{"video", "audio"}) {
            // For video and then audio, each start must show a new progress dialog and dismiss it,
            // and the last server request must ask for get_video or get_audio.
            int shown = ShadowDialog.getShownDialogs().size();
            ((WVJBWebView.JavascriptBridge) page.getJavascriptInterface("WVJBInterface"))
                    .send("{\"handlerName\":\"startRecording\",\"data\":{\"uid\":\"7\",\"cid\":\"11\",\"type\":\"" + type + "\"}}");
            waitFor(() -> ShadowDialog.getShownDialogs().size() > shown && !ShadowDialog.getLatestDialog().isShowing());
            assertTrue(server.requests.get(server.requests.size() - 1).contains("a=get_" + type));
        }
    }

    @Test
    public void shareOpensThePopupNamedWithTheAppName() throws Exception {
        ((WVJBWebView.JavascriptBridge) page.getJavascriptInterface("WVJBInterface"))
                .send("{\"handlerName\":\"share\",\"data\":{\"title\":\"t\",\"content\":\"c\",\"thumImage\":\"http://app.studyhub.example/media/p1.png\",\"webpage\":\"http://w.example/\"}}");
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof ShareView);
        // mShare and appName are private, so field() reads them by reflection. A thumbnail bitmap
        // must be set once thumImage is given.
        Share share = (Share) field(ShareView.class, "mShare").get(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        assertEquals(activity.getString(R.string.app_name), field(Share.class, "appName").get(share));
        assertNotNull(share.getThumbBitmap());
    }

    private static Field field(Class<?> type, String name) throws Exception {
        // setAccessible allows reading the private field; a wrong name throws
        // NoSuchFieldException.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * Sends nativeTakePhoto with the fixed callback id cb_photo, then waits until the latest popup
     * is a showing PhotoPopupWindow.
     */
    private PhotoPopupWindow takePhoto() {
        ((WVJBWebView.JavascriptBridge) page.getJavascriptInterface("WVJBInterface"))
                .send("{\"handlerName\":\"nativeTakePhoto\",\"data\":null,\"callbackId\":\"cb_photo\"}");
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof PhotoPopupWindow);
        PhotoPopupWindow popup = (PhotoPopupWindow) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    private void assertUploadedAndAnswered() {
        waitFor(() -> String.valueOf(page.getLastEvaluatedJavascript()).contains("cb_photo"));
        // The regex keeps only the http URL in the answer's data. The store keys the URL without
        // its scheme, hence the substring.
        String url = page.getLastEvaluatedJavascript().replaceAll(".*\"data\":\"(http[^\"]+)\".*", "$1");
        assertTrue(server.store.containsKey(url.substring("http://".length())));
    }

    @Test
    public void takePhotoAsksTheCameraForATempFileAndUploadsIt() throws Exception {
        // Mounted external storage and a provider at MediaStore.AUTHORITY are set up before the
        // camera path is prepared.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        PhotoPopupWindow popup = takePhoto();
        popup.getContentView().findViewById(R.id.fl_take_photo).performClick();
        assertFalse(popup.isShowing());
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        int dialogs = ShadowDialog.getShownDialogs().size();
        // A cancelled camera result must open no dialog. Only after bytes are written to the
        // output file does RESULT_OK lead to an upload and an answer.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        Files.write(new File(output.getPath()).toPath(), new byte[]{1, 2, 3});
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        assertUploadedAndAnswered();
    }

    /** The device's media scanner, which a target below 30 hands the camera's file Uri; it keeps the Uri as it is. */
    public static class MediaScanner extends SearchRecentSuggestionsProvider {
        @Override
        public boolean onCreate() {
            // Nothing to prepare; true marks the provider as loaded.
            return true;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
    }

    @Test
    public void albumPicksAnImageAndUploadsIt() throws Exception {
        PhotoPopupWindow popup = takePhoto();
        popup.getContentView().findViewById(R.id.fl_photo).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A real temporary file with content gives the picked Uri something to read.
        File picture = File.createTempFile("picked", ".png");
        Files.write(picture.toPath(), new byte[]{4, 5, 6});
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertUploadedAndAnswered();
    }

    @Test
    public void cancelClosesThePhotoPopup() {
        PhotoPopupWindow popup = takePhoto();
        popup.getContentView().findViewById(R.id.tv_cancel).performClick();
        assertFalse(popup.isShowing());
        // Cancel closes the popup without starting the camera or the gallery.
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
    }
}
