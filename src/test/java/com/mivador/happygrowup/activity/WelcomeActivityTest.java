/*
 * Tests the welcome screen's countdown, its start button and how the stored "app_pic" JSON picks
 * the background. Whether through the countdown or the button, the screen must open
 * BrowserActivity exactly once and finish. The picture list fetched from the fake server must end
 * up stored under "app_pic".
 */
package com.mivador.happygrowup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.mivador.happygrowup.framework.spfs.SharedPrefHelper;
import com.norrarex.AppTest;
import com.norrarex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.Socket;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest extends AppTest {

    private void assertOpensBrowserOnce(WelcomeActivity activity) {
        // After the first start, six more seconds of main-looper time must pass with no second
        // start, so a countdown left running can't open the browser again.
        Intent next = waitForStarted(activity);
        assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void countdownOpensBrowserAndStoresAppPicture() {
        // An empty stored value means no saved picture. The countdown shows 4s, ticks each second
        // and opens the browser when it runs out.
        SharedPrefHelper.getInstance().setValue("app_pic", "");
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals("4s", ((TextView) activity.findViewById(R.id.tv_time)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("3s", ((TextView) activity.findViewById(R.id.tv_time)).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertOpensBrowserOnce(activity);
        waitFor(() -> SharedPrefHelper.getInstance().getValue("app_pic").contains("ad.png"));
    }

    @Test
    public void beginButtonOpensBrowserAndStoredPictureReplacesDefault() throws Exception {
        // A stored list with one picture shows the network background instead of the default.
        SharedPrefHelper.getInstance().setValue("app_pic", "{\"ret_code\":1,\"data\":[{\"ad_pic\":\"http://app.studyhub.example/media/p1.png\"}]}");
        try (Socket upload = holdServer()) {
            ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
            WelcomeActivity activity = controller.get();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.net_bg_container).getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.default_bg_container).getVisibility());
            activity.findViewById(R.id.bt_begin).performClick();
            // The screen is destroyed before the held server connection is released by the byte
            // written below, so the fetched picture list must still be stored after destroy.
            controller.pause().stop().destroy();
            assertOpensBrowserOnce(activity);
            upload.getOutputStream().write('x');
            waitFor(() -> SharedPrefHelper.getInstance().getValue("app_pic").contains("ad.png"));
        }
    }

    @Test
    public void emptyPictureListKeepsDefaultBackground() {
        // An empty picture list keeps the default background and does not finish the screen.
        SharedPrefHelper.getInstance().setValue("app_pic", "{\"ret_code\":1,\"data\":[]}");
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.net_bg_container).getVisibility());
        assertFalse(activity.isFinishing());
    }
}
