/*
 * Exercises the Share and UploadPic actions of the CalendarManager bridge module as JavaScript
 * would call them. Each case first builds MainActivity, whose onCreate registers the modules with
 * that screen as the current activity, and then calls addEvent through callJs. Share is checked
 * through the popup it opens, its private mShare and the intents it sends to com.tencent.mm.
 * UploadPic is checked through its callback and the bytes the local server stored.
 */
package com.norrarex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.facebook.react.bridge.Callback;
import com.mivador.happygrowup.customview.ShareView;
import com.mivador.happygrowup.open.bean.Share;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CalendarManagerTest extends AppTest {

    private ShareView share(String thumImage) throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        Map<String, Object> map = new HashMap<>();
        map.put("thumImage", thumImage);
        map.put("title", "My dubbing");
        map.put("content", "Listen");
        map.put("webpage", "http://app.studyhub.example/share/1");
        callJs("CalendarManager", "addEvent", "Share", map, (Callback) args -> { });
        // Polls because the popup may not be up yet when callJs returns.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof ShareView);
        return (ShareView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Reads ShareView's private mShare field by reflection to see what was prepared for sending.
     */
    private static Share shareOf(ShareView view) throws Exception {
        Field field = ShareView.class.getDeclaredField("mShare");
        field.setAccessible(true);
        return (Share) field.get(view);
    }

    /**
     * Drains the started-activity queue until an intent for com.tencent.mm turns up, or gives null
     * once the queue is empty; intents passed over are lost.
     */
    private static Intent sentToWechat() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if ("com.tencent.mm".equals(intent.getPackage())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void shareOpensPopupWithThumbnailAndSharesToSessionAndTimeline() throws Exception {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Registers the package so the app finds it installed; the next test leaves this out.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        ShareView view = share("http://app.studyhub.example/media/p1.png");
        // p1.png is served, so a thumbnail bitmap is expected.
        assertNotNull(shareOf(view).getThumbBitmap());
        view.getContentView().findViewById(R.id.wechat).performClick();
        Intent session = sentToWechat();
        // Scene 0 comes from the wechat button, and scene 1 from wechat_circle below.
        assertEquals(0, session.getIntExtra("scene", -1));
        assertEquals("My dubbing", session.getStringExtra("title"));
        assertEquals("http://app.studyhub.example/share/1", session.getStringExtra("webpageUrl"));
        assertTrue(session.getByteArrayExtra("thumbData").length > 0);
        view.getContentView().findViewById(R.id.wechat_circle).performClick();
        assertEquals(1, sentToWechat().getIntExtra("scene", -1));
    }

    @Test
    public void failedThumbnailFallsBackToLauncherIconAndAbsentWechatGetsNothing() throws Exception {
        ShareView view = share("http://app.studyhub.example/media/missing.png");
        assertNull(shareOf(view).getThumbBitmap());
        // With no bitmap, the launcher icon's resource id is kept in its place.
        assertEquals(R.mipmap.ic_launcher, shareOf(view).getBitmapResID());
        view.getContentView().findViewById(R.id.wechat).performClick();
        // Without the package installed, the click starts nothing aimed at it.
        assertNull(sentToWechat());
    }

    private List<Object[]> uploadPic(String url) throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        List<Object[]> answers = new ArrayList<>();
        Map<String, Object> map = new HashMap<>();
        map.put("url", url);
        // Each invoke adds its whole argument array, so slots 0 and 1 can be checked separately.
        callJs("CalendarManager", "addEvent", "UploadPic", map, (Callback) answers::add);
        waitFor(() -> !answers.isEmpty());
        return answers;
    }

    @Test
    public void uploadPicStoresTheFileAndAnswersItsUrl() throws Exception {
        File picture = File.createTempFile("avatar", ".jpg");
        Files.write(picture.toPath(), new byte[]{9, 8, 7});
        // The URL is passed wrapped in double quote characters and still uploads.
        Object[] answer = uploadPic("\"file://" + picture.getAbsolutePath() + "\"").get(0);
        assertNull(answer[0]);
        assertArrayEquals(new byte[]{9, 8, 7}, server.store.get(((String) answer[1]).substring("http://".length())));
    }

    @Test
    public void uploadPicOfAMissingFileAnswersFailure() throws Exception {
        // A missing file answers a message in the first slot and null for the URL.
        assertArrayEquals(new Object[]{"上传失败", null}, uploadPic("file:///no/such/picture.jpg").get(0));
    }
}
