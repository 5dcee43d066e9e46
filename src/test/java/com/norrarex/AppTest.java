package com.norrarex;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.Callback;
import com.mivador.happygrowup.GlobalConstants;
import com.mivador.happygrowup.framework.OkHttpManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import stubserver.StubServer;

/** Runs the stand-in server (the JVM's proxy setting points the app at it) and helps wait for answers. */
public abstract class AppTest {
    protected static StubServer server;
    protected static final String COURSES = "[{\"id\":\"11\",\"courseName\":\"Lesson 1 Hello\"},{\"id\":\"12\",\"courseName\":\"Lesson 2 Colours\"}]";

    @After
    public void stopServer() throws InterruptedException {
        // A call still running would fail once the server stops, and its answer would reach the next test.
        waitForCalls();
        server.stop();
    }

    /** Waits until no call is running: each has then posted its answer to the main looper. */
    public static void waitForCalls() throws InterruptedException {
        Dispatcher dispatcher = OkHttpManager.getManager().getClient().dispatcher();
        for (int i = 0; i < 250 && dispatcher.runningCallsCount() > 0; i++) {
            Thread.sleep(20);
        }
    }

    @Before
    public void setUp() throws Exception {
        server = new StubServer().start(Integer.getInteger("http.proxyPort"));
        GlobalConstants.courses = null;
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1500, 0));
    }

    /** Runs the main looper until the condition holds, as answers arrive from other threads. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits for the next screen the activity starts (permission requests aside). */
    public static Intent waitForStarted(Activity activity) {
        Intent[] started = new Intent[1];
        waitFor(() -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                started[0] = next;
            }
            return started[0] != null;
        });
        return started[0];
    }

    /** A half-sent upload: the server answers nothing else until its last byte is written. */
    public static Socket holdServer() throws Exception {
        Socket upload = new Socket("127.0.0.1", Integer.getInteger("http.proxyPort"));
        upload.getOutputStream().write("PUT http://x.example/a HTTP/1.1\r\nHost: x.example\r\nContent-Length: 1\r\n\r\n".getBytes());
        Thread.sleep(200);
        return upload;
    }

    /** Opens the screen while the server answers nothing, presses the button, then lets the server go on. */
    public static <T extends Activity> T pressBeforeAnswers(Class<T> type, Intent intent, int button) throws Exception {
        try (Socket upload = holdServer()) {
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            activity.findViewById(button).performClick();
            assertFalse(activity.isFinishing());
            upload.getOutputStream().write('x');
            return activity;
        }
    }

    /** JavaScript's toLearn1 from the main screen: answers the dubbing screen it opens, with its course. */
    public static Intent learn(String courseId) throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Map<String, Object> map = new HashMap<>();
        map.put("studId", "7");
        map.put("id", courseId);
        map.put("courseType", "1");
        map.put("token", "1001");
        map.put("code", "3");
        map.put("courses", COURSES);
        callJs("CalendarManager", "addEvent", "toLearn1", map, (Callback) args -> { });
        return waitForStarted(activity);
    }

    /** JavaScript's call NativeModules.<module>.<method>(args) through the React Native host. */
    public static void callJs(String module, String method, Object... args) throws Exception {
        ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost().callNativeMethod(module, method, args);
    }
}
