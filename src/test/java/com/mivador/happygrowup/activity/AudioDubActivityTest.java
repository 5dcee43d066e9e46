/*
 * Robolectric tests of the audio dubbing screen and the share screen it opens, using the course
 * from learn("12") and AppTest's server. They cover looping the sentence audio, recording a
 * sentence to a WAV file, publishing with upload and resend, and stepping to the neighbouring
 * lesson. They also cover playing each picture with its recording and submitting homework. Every
 * MediaPlayer created is captured, so assertions can inspect the newest one.
 */
package com.mivador.happygrowup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.mivador.happygrowup.beans.CourseBean;
import com.mivador.happygrowup.customview.RecordListView;
import com.mivador.happygrowup.framework.MediaPlayManager;
import com.mivador.happygrowup.open.bean.Share;
import com.mivador.happygrowup.utils.FileUtil;
import com.norrarex.AppTest;
import com.norrarex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The tall screen gives the list room to lay out both sentence rows, which row() reads as child
 * views.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class AudioDubActivityTest extends AppTest {
    private ActivityController<AudioDubActivity> dubbing;
    private AudioDubActivity activity;
    /**
     * Filled by the ShadowMediaPlayer create listener, in creation order.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private CourseBean.ResourcesBean first;
    private CourseBean.ResourcesBean second;

    /**
     * setup() takes the activity through create, start and resume. first and second are the list's
     * items at positions 0 and 1.
     */
    private void open() throws Exception {
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        dubbing = Robolectric.buildActivity(AudioDubActivity.class, learn("12")).setup();
        activity = dubbing.get();
        RecordListView list = activity.findViewById(R.id.audioList);
        first = (CourseBean.ResourcesBean) list.getItemAtPosition(0);
        second = (CourseBean.ResourcesBean) list.getItemAtPosition(1);
    }

    private View row(int position) {
        RecordListView list = activity.findViewById(R.id.audioList);
        // getChildAt counts from the first visible row, so the position is shifted by it. A row
        // that is not laid out gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private MediaPlayer lastPlayer() {
        return players.get(players.size() - 1);
    }

    /**
     * After 400 ms the picture's mp3 plays. 2100 ms later a new player with the same source
     * exists, so each loop restarts through a fresh player. Tapping the picture pauses and sets
     * MediaPlayManager.isPause, and a second tap resumes the same player.
     */
    @Test
    public void showsThePictureAndLoopsTheMp3AndTappingPausesAndResumes() throws Exception {
        open();
        ImageView picture = activity.findViewById(R.id.imgMP3);
        waitFor(() -> picture.getDrawable() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals("http://app.studyhub.example/media/s1.mp3", shadowOf(lastPlayer()).getSourceUri().toString());
        assertTrue(lastPlayer().isPlaying());
        int created = players.size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500 + 600));
        assertEquals(created + 1, players.size());
        assertEquals("http://app.studyhub.example/media/s1.mp3", shadowOf(lastPlayer()).getSourceUri().toString());
        picture.performClick();
        assertFalse(lastPlayer().isPlaying());
        assertTrue(MediaPlayManager.isPause());
        picture.performClick();
        assertTrue(lastPlayer().isPlaying());
    }

    /**
     * After the tape tap, the sentence's status must reach 3, and then, after two more seconds of
     * main-looper time, it must be 2.
     */
    private void record(int position, CourseBean.ResourcesBean sentence) {
        row(position).findViewById(R.id.btnTape).performClick();
        waitFor(() -> sentence.status == 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(2, sentence.status);
    }

    @Test
    public void tapeRecordsUpTo30SecondsToAWavInTheAudioFolderThenPlaysIt() throws Exception {
        open();
        row(0).findViewById(R.id.btnTape).performClick();
        // Right after the tap the status is 1.
        assertEquals(1, first.status);
        waitFor(() -> first.status == 3);
        File wav = new File(first.getFilepath());
        assertEquals(FileUtil.getAudioDirectory(activity), wav.getParent());
        assertTrue(wav.getName().endsWith(".wav"));
        // 44 header bytes plus 30 seconds at 32000 bytes per second gives 960044 bytes, so the
        // recording stops at the 30-second limit.
        assertEquals(44 + 30 * 32000, wav.length());
        // The finished file is handed to the newest player.
        assertEquals(DataSource.toDataSource(first.getFilepath()), shadowOf(lastPlayer()).getDataSource());
    }

    /**
     * Records both sentences, presses preview and returns the Intent that starts the share screen.
     * It then pauses and stops the dubbing activity, as leaving the screen would.
     */
    private Intent publish() throws Exception {
        open();
        record(0, first);
        record(1, second);
        activity.findViewById(R.id.btnPreview).performClick();
        Intent share = waitForStarted(activity);
        dubbing.pause().stop();
        return share;
    }

    @Test
    public void publishUploadsThenOpensTheShareScreenAndASecondPressResends() throws Exception {
        Intent share = publish();
        Share shared = (Share) share.getSerializableExtra("share_key");
        // The second mp3 entry is the local recording path, while pics hold remote picture URLs.
        assertEquals(ShareActivity.AUDIO_TYPE, shared.getAudioType());
        assertEquals(second.getFilepath(), shared.getMp3s().get(1));
        assertEquals("http://app.studyhub.example/media/p2.png", shared.getPics().get(1));
        assertEquals("2", server.dubbings.get(shared.getDubbedId()).getString("courseType"));
        // Two stored uploads, one per recorded sentence.
        assertEquals(2, server.store.size());
        activity.findViewById(R.id.btnPreview).performClick();
        // A second press creates a second dubbing, with ids 100 and 101, that has the same file
        // URLs. The store stays at two, so the earlier upload results are reused.
        waitFor(() -> server.dubbings.size() == 2);
        assertEquals(server.dubbings.get("100").getString("fileUrls"), server.dubbings.get("101").getString("fileUrls"));
        assertEquals(2, server.store.size());
    }

    @Test
    public void previousOpensTheNeighbourAndNextReadsNone() throws Exception {
        // The previous and next labels name the neighbouring lessons. A missing next lesson shows
        // 无 and its button is disabled.
        activity = pressBeforeAnswers(AudioDubActivity.class, learn("12"), R.id.audio_pre_btn);
        Button pre = activity.findViewById(R.id.audio_pre_btn);
        Button next = activity.findViewById(R.id.audio_next_btn);
        assertEquals("Lesson 1 Hello", pre.getText().toString());
        assertEquals("无", next.getText().toString());
        assertFalse(next.isEnabled());
        waitFor(() -> VideoDubActivityTest.neighbour(activity, "preBean") != null);
        pre.performClick();
        // Pressing previous opens the neighbour's video dubbing screen with its video extra and
        // finishes this screen.
        Intent neighbour = waitForStarted(activity);
        assertEquals(VideoDubActivity.class.getName(), neighbour.getComponent().getClassName());
        assertNotNull(neighbour.getSerializableExtra("video"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareScreenShowsEachPictureWithItsRecordingInTurnAndReportsStudyTime() throws Exception {
        // The share screen plays the first recording and moves to the second after 1600 ms. It
        // reports study time three times while shown and a fourth time when paused.
        Intent intent = publish();
        ActivityController<ShareActivity> controller = Robolectric.buildActivity(ShareActivity.class, intent).setup();
        ImageView picture = controller.get().findViewById(R.id.share_mp3);
        waitFor(() -> picture.getDrawable() != null);
        assertEquals(DataSource.toDataSource(first.getFilepath()), shadowOf(lastPlayer()).getDataSource());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals(DataSource.toDataSource(second.getFilepath()), shadowOf(lastPlayer()).getDataSource());
        waitFor(() -> server.studyTimes.size() == 3);
        controller.pause();
        waitFor(() -> server.studyTimes.size() == 4);
    }

    @Test
    public void homeworkWithTheTeacherBoxSubmitsAndClosesBothScreens() throws Exception {
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, publish()).setup().get();
        share.findViewById(R.id.bt_publish_and_share).performClick();
        // With the teacher box unchecked, publish sends no homework request.
        waitFor(() -> true);
        assertFalse(server.requests.stream().anyMatch(r -> r.contains("dubbedShareAndHomeWorke")));
        ((CheckBox) share.findViewById(R.id.chkTeacher)).setChecked(true);
        share.findViewById(R.id.bt_publish_and_share).performClick();
        // With the box checked, publish shows the success toast, sends isHomeWorke true, and
        // finishes both the share screen and the dubbing screen.
        waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(true, server.homework.get(0).getBoolean("isHomeWorke"));
        assertTrue(share.isFinishing());
        assertTrue(activity.isFinishing());
    }
}
