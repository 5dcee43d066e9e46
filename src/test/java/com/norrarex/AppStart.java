/*
 * Boots the main screen, waits for its push token and calls the bridge's testDemo. It then opens
 * the welcome screen, lets its timer run and follows the intent it fires into the browser screen.
 * Each screen's visible view tree is printed, and nothing is asserted beyond the waits.
 */
package com.norrarex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivador.happygrowup.GlobalConstants;
import com.mivador.happygrowup.activity.BrowserActivity;
import com.mivador.happygrowup.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Starts the app on its host, Robolectric, with the stand-in server: launches both launcher
 * screens and prints what each shows. Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart extends AppTest {

    /**
     * Walks the tree depth first, indenting two more spaces per level; a view that is not VISIBLE
     * is skipped together with all its children.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views without an id report View.NO_ID (-1), so only positive ids are looked up as
        // resource names.
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Views with neither an id nor text print nothing, but their children are still visited.
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    private static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "  ");
    }

    @Test
    public void start() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The token may only be set after setup() returns, so it is polled for.
        waitFor(() -> GlobalConstants.DeviceToken != null);
        System.out.println("== MainActivity: React Native component \"" + main.getMainComponentName() + "\", ffmpeg "
                + (main.ffmpeg != null ? "injected" : "missing") + ", push token " + GlobalConstants.DeviceToken);
        callJs("CalendarManager", "testDemo", "CalendarManager", (com.facebook.react.bridge.Callback) args ->
                System.out.println("  NativeModules.CalendarManager.testDemo answers: " + args[1]));

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        show(welcome);
        // Moves the main looper's clock four seconds ahead so the welcome screen's delayed posts
        // run now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // waitForStarted skips intents without a component, such as permission requests.
        Intent next = waitForStarted(welcome);
        System.out.println("== after the countdown: opens " + next.getComponent().getShortClassName()
                + (welcome.isFinishing() ? ", splash closed" : ""));
        // Built from the welcome screen's own intent, so the browser starts with the same extras.
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, next).setup().get();
        show(browser);
        System.out.println("  page: " + shadowOf(browser.myWebView).getLastLoadedUrl());
    }
}
