/*
 * Starts MainActivity and drives the CalendarManager module through callJs. It checks what setup
 * does, how Devicetoken answers, and which dubbing screen toLearn1 opens for a course id. learn()
 * in AppTest sends the two-course list and returns the intent the activity starts.
 */
package com.norrarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.mivador.happygrowup.GlobalConstants;
import com.mivador.happygrowup.activity.AudioDubActivity;
import com.mivador.happygrowup.activity.VideoDubActivity;
import com.mivador.happygrowup.beans.CourseBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void startFillsFFmpegAsksStorageAndRegistersCalendarManager() throws Exception {
        MainActivity activity = start();
        assertNotNull(activity.ffmpeg);
        // The most recent permission request must list READ_EXTERNAL_STORAGE first.
        assertTrue(shadowOf(activity).getLastRequestedPermission().requestedPermissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE));
        List<Object> answer = new ArrayList<>();
        callJs("CalendarManager", "testDemo", "x", (com.facebook.react.bridge.Callback) args -> answer.add(args[1]));
        // callJs waits for the method to return, so the callback's answer is already in the list.
        assertEquals("x from java", answer.get(0));
    }

    @Test
    public void devicetokenAnswersTheRegisteredTokenOrEmpty() throws Exception {
        start();
        // The push token may only be set after setup returns, so it is polled for first.
        waitFor(() -> GlobalConstants.DeviceToken != null);
        String token = GlobalConstants.DeviceToken;
        List<Object> answers = new ArrayList<>();
        com.facebook.react.bridge.Callback callback = args -> answers.add(args[1]);
        callJs("CalendarManager", "addEvent", "Devicetoken", new HashMap<>(), callback);
        // Clearing the token shows that a missing one is answered as an empty string, not null.
        GlobalConstants.DeviceToken = null;
        callJs("CalendarManager", "addEvent", "Devicetoken", new HashMap<>(), callback);
        assertEquals(token, answers.get(0));
        assertEquals("", answers.get(1));
    }

    @Test
    public void toLearnOpensVideoDubbingForAVideoCourse() throws Exception {
        Intent intent = learn("11");
        assertEquals(VideoDubActivity.class.getName(), intent.getComponent().getClassName());
        // setUp clears courses, so these two entries come from the COURSES list that learn()
        // sends.
        assertEquals(2, GlobalConstants.courses.length);
        CourseBean course = (CourseBean) intent.getSerializableExtra("video");
        // The course bean travels in the "video" extra, holding the resources the server returned
        // for course 11.
        assertEquals("Hello, how are you?", course.getData().getResources().get(0).getEnglish());
        assertEquals("1001", intent.getStringExtra("token_key"));
    }

    @Test
    public void toLearnOpensAudioDubbingForAnotherType() throws Exception {
        Intent intent = learn("12");
        assertEquals(AudioDubActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("12", intent.getStringExtra(GlobalConstants.CID));
        // Id 13, which is absent from COURSES, also goes to audio dubbing.
        assertEquals(AudioDubActivity.class.getName(), learn("13").getComponent().getClassName());
    }
}
