/*
 * Drives the video dubbing screen end to end under Robolectric, using lesson "11" as the intent
 * and the fake server inherited from AppTest. Most tests first call open(). It builds the
 * activity, reads the two sentence beans back out of the list and waits until their videos have
 * downloaded. row(), prepareVideo() and record() then act for the taps, the video engine and the
 * microphone. The activity works on the same sentence beans, so the tests read status, paths and
 * times straight off them. publish() records both sentences and returns the intent that opens
 * ShareActivity, which the last two tests build to check playback and sharing.
 */
package com.mivador.happygrowup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

import com.mivador.happygrowup.beans.CourseBean;
import com.mivador.happygrowup.customview.RecordListView;
import com.mivador.happygrowup.open.bean.Share;
import com.mivador.happygrowup.utils.FileUtil;
import com.norrarex.AppTest;
import com.norrarex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class VideoDubActivityTest extends AppTest {
    private ActivityController<VideoDubActivity> controller;
    private VideoDubActivity activity;
    /**
     * In these tests a bean's status reads 3 while its recording plays back, either right after
     * recording or on btnAudio, and 2 once that playback ends or is paused; publishing treats 1 as
     * unfinished.
     */
    private List<CourseBean.ResourcesBean> sentences;

    private void open() throws Exception {
        controller = Robolectric.buildActivity(VideoDubActivity.class, learn("11")).setup();
        activity = controller.get();
        RecordListView list = activity.findViewById(R.id.videoList);
        // The list hands out items as plain Objects, so the pair is cast through List<?>. They are
        // the bean objects the list holds, so fields the activity sets later show up here.
        sentences = (List<CourseBean.ResourcesBean>) (List<?>) java.util.Arrays.asList(list.getItemAtPosition(0), list.getItemAtPosition(1));
        // Ready means the second sentence has both key-frame paths set, and the first sentence's
        // silent and complete videos are on disk with content.
        waitFor(() -> sentences.get(1).localKeyFrameCompleteVideoPath != null && sentences.get(1).localKeyFrameVideoPath != null
                && new File(sentences.get(0).localVideoPath).length() > 0 && new File(sentences.get(0).localCompleteVideoPath).length() > 0);
        // Both downloads' answers have come, so neither starts the first sentence again later.
        waitForCalls();
        // Running the main looper dry lets UI work posted by those answers finish before a test
        // starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aFailedDownloadClosesTheProgressDialog() throws Exception {
        // Every sentence points its complete video at a file the server lacks and has no silent
        // video, so the download fails. The test passes once that request was made and the
        // progress dialog is no longer showing.
        Intent intent = learn("11");
        for (CourseBean.ResourcesBean sentence : ((CourseBean) intent.getSerializableExtra("video")).getData().getResources()) {
            sentence.complete = "http://app.studyhub.example/media/missing.mp4";
            sentence.video = "";
        }
        Robolectric.buildActivity(VideoDubActivity.class, intent).setup();
        waitFor(() -> server.requests.stream().anyMatch(r -> r.contains("missing.mp4")) && !ShadowDialog.getLatestDialog().isShowing());
    }

    private ShadowVideoView video() {
        // The VideoView with id share_mp3 is the dub screen's player, and its shadow exposes path,
        // state and listeners.
        return shadowOf((VideoView) activity.findViewById(R.id.share_mp3));
    }

    private View row(int position) {
        RecordListView list = activity.findViewById(R.id.videoList);
        // getChildAt counts only visible children, so the adapter position is shifted by the first
        // visible position.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The video engine's part: the video is prepared, then the seek is done. */
    private void prepareVideo() throws Exception {
        // The player is given the view's current path, so it stands for the video the view holds
        // when it is passed to the view's prepared listener.
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(video().getVideoPath());
        video().getOnPreparedListener().onPrepared(player);
        shadowOf(player).invokeSeekCompleteListener();
    }

    @Test
    public void listsSentencesDownloadsOncePerPairPlaysAndMovesThroughTheList() throws Exception {
        open();
        // The index label reads position over count.
        assertEquals("1/2", ((TextView) row(0).findViewById(R.id.tvIndex)).getText().toString());
        TextView english = row(1).findViewById(R.id.tvEnglish);
        assertEquals("I am fine, thank you.", english.getText().toString());
        // The English line starts transparent. Tapping it brings that row's Chinese line to full
        // alpha.
        assertEquals(0f, english.getAlpha(), 0);
        english.performClick();
        assertEquals(1f, ((View) row(1).findViewById(R.id.tvChinese)).getAlpha(), 0);
        // Downloads land in the app's video directory.
        assertEquals(FileUtil.getVideoDirectory(activity), new File(sentences.get(0).localVideoPath).getParent());
        // Exactly one GET for each of the two media files shows that neither is fetched twice.
        assertEquals(1, server.requests.stream().filter(r -> r.startsWith("GET http://app.studyhub.example/media/complete.mp4")).count());
        assertEquals(1, server.requests.stream().filter(r -> r.startsWith("GET http://app.studyhub.example/media/silent.mp4")).count());

        // Before any recording the player shows the first sentence's complete video. After prepare
        // and seek it plays from 0 with the loading view hidden.
        assertEquals(sentences.get(0).localCompleteVideoPath, video().getVideoPath());
        prepareVideo();
        assertEquals(0, ((VideoView) activity.findViewById(R.id.share_mp3)).getCurrentPosition());
        assertEquals(ShadowVideoView.START, video().getCurrentVideoState());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_loading).getVisibility());

        // Tapping the frame pauses. Tapping it again installs a new prepared listener, so resuming
        // goes through a fresh prepare rather than a plain start.
        activity.findViewById(R.id.fl_video).performClick();
        assertEquals(ShadowVideoView.PAUSE, video().getCurrentVideoState());
        MediaPlayer.OnPreparedListener paused = video().getOnPreparedListener();
        activity.findViewById(R.id.fl_video).performClick();
        assertNotEquals(paused, video().getOnPreparedListener());

        MediaPlayer.OnPreparedListener before = video().getOnPreparedListener();
        View second = row(1);
        float y = second.getTop() + second.getHeight() / 2f;
        RecordListView list = activity.findViewById(R.id.videoList);
        long now = SystemClock.uptimeMillis();
        // A raw down/up pair sent through the list triggers the list's own item-click handling on
        // row 1. That loads the second sentence and sets a new prepared listener.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 20, y, 0));
        waitFor(() -> video().getOnPreparedListener() != before);
        prepareVideo();
        // After the seek the player sits at the second sentence's start, 2000 ms in.
        assertEquals(2000, ((VideoView) activity.findViewById(R.id.share_mp3)).getCurrentPosition());
    }

    private void record(int position) {
        // This uses the default audio source. Recording is done when status reaches 3, and 2
        // seconds of main-looper time let its playback finish back to status 2.
        row(position).findViewById(R.id.btnTape).performClick();
        waitFor(() -> sentences.get(position).status == 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(2, sentences.get(position).status);
    }

    @Test
    public void tapeRecordsTheSentenceLengthWithTheSilentVideoThenPlaysItBack() throws Exception {
        open();
        prepareVideo();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        // The latch blocks every microphone read, so recording can't end while the try block
        // checks that the tape button switched the player to the silent video and started it.
        CountDownLatch microphone = new CountDownLatch(1);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                try {
                    microphone.await();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                return sizeInBytes;
            }
        });
        try {
            row(0).findViewById(R.id.btnTape).performClick();
            assertEquals(sentences.get(0).localVideoPath, video().getVideoPath());
            prepareVideo();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
            assertEquals(ShadowVideoView.START, video().getCurrentVideoState());
        } finally {
            // Opening the latch before clearing the source lets the blocked recording thread
            // return. Clearing the source keeps it out of later tests.
            microphone.countDown();
            ShadowAudioRecord.clearSource();
        }
        waitFor(() -> sentences.get(0).status == 3);
        File wav = new File(sentences.get(0).recordPath);
        // The file is a 44-byte WAV header plus 1500 × 32 bytes. Once the latch opens, the source
        // returns full buffers at once, so the app, not the source, decides where recording stops.
        assertEquals(44 + 1500 * 32, wav.length());
        // Playback starts when recording ends, shown by the pause button. Pause drops status to 2,
        // and the audio button plays again at 3.
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.btnPause).getVisibility());
        row(0).findViewById(R.id.btnPause).performClick();
        assertEquals(2, sentences.get(0).status);
        row(0).findViewById(R.id.btnAudio).performClick();
        assertEquals(3, sentences.get(0).status);
    }

    @Test
    public void recordButtonStopsTheRecording() throws Exception {
        open();
        // Each read takes 200 ms, so recording advances slowly enough for the record button to cut
        // it short. The file left behind is smaller than the full size checked in the tape test.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                return sizeInBytes;
            }
        });
        try {
            row(0).findViewById(R.id.btnTape).performClick();
            waitFor(() -> sentences.get(0).recordTime > 0);
            row(0).findViewById(R.id.btnRecord).performClick();
            waitFor(() -> sentences.get(0).status == 3);
            assertTrue(new File(sentences.get(0).recordPath).length() < 44 + 1500 * 32);
        } finally {
            ShadowAudioRecord.clearSource();
        }
    }

    private Intent publish() throws Exception {
        // The preview button publishes only when both sentences have a rested recording. The dub
        // screen is paused and stopped before its started intent is returned, as happens when the
        // share screen comes up.
        open();
        record(0);
        record(1);
        activity.findViewById(R.id.btnPreview).performClick();
        Intent share = waitForStarted(activity);
        controller.pause().stop();
        return share;
    }

    @Test
    public void publishUploadsRecordingsThenOpensTheShareScreenInVideoMode() throws Exception {
        Intent share = publish();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The share payload carries the video type, one recording path per sentence and the silent
        // video as its video.
        Share shared = (Share) share.getSerializableExtra("share_key");
        assertEquals(ShareActivity.VIDEO_TYPE, shared.getAudioType());
        assertEquals(sentences.get(1).recordPath, shared.getMp3s().get(1));
        assertEquals(sentences.get(0).localVideoPath, shared.getVideoUrl());
        // The fake server keeps each dubbing by its id. fileUrls lists one uploaded URL per
        // sentence, comma separated, and the server's store is keyed by that URL without its
        // scheme.
        String fileUrls = server.dubbings.get(shared.getDubbedId()).getString("fileUrls");
        assertEquals(2, fileUrls.split(",").length);
        assertTrue(server.store.containsKey(fileUrls.split(",")[1].substring("http://".length())));
        assertTrue(server.requests.stream().anyMatch(r -> r.contains("/rest/dubbed/androidDubbedUpload")));
        assertTrue(server.requests.stream().anyMatch(r -> r.contains("/rest/dubbed/dubbedShare?")));
    }

    @Test
    public void publishWithASentenceUnrecordedOrUnfinishedSendsNothing() throws Exception {
        open();
        // With nothing recorded the first toast fires. After both sentences are recorded, forcing
        // the second back to status 1 brings the unfinished toast instead.
        activity.findViewById(R.id.btnPreview).performClick();
        assertEquals("你还有未录制的课程", ShadowToast.getTextOfLatestToast());
        record(0);
        record(1);
        sentences.get(1).status = 1;
        activity.findViewById(R.id.btnPreview).performClick();
        assertEquals("你还有未完成录制的课程", ShadowToast.getTextOfLatestToast());
        waitFor(() -> true);
        // Neither refused publish may have sent an upload or a PUT.
        assertFalse(server.requests.stream().anyMatch(r -> r.startsWith("PUT") || r.contains("Upload")));
    }

    @Test
    public void endButtonsReadNoneAndNextOpensTheNeighbour() throws Exception {
        // The first lesson has no previous one, so the previous button shows the none text and is
        // disabled, while next shows the following lesson's title.
        activity = pressBeforeAnswers(VideoDubActivity.class, learn("11"), R.id.video_next_btn);
        Button pre = activity.findViewById(R.id.video_pre_btn);
        Button next = activity.findViewById(R.id.video_next_btn);
        assertEquals("无", pre.getText().toString());
        assertFalse(pre.isEnabled());
        assertEquals("Lesson 2 Colours", next.getText().toString());
        // The click can open the neighbour only after its bean is loaded into the private nextBean
        // field, which is read here by reflection.
        waitFor(() -> neighbour(activity, "nextBean") != null);
        next.performClick();
        Intent neighbour = waitForStarted(activity);
        // The neighbour lesson "12" opens in AudioDubActivity, and this screen finishes.
        assertEquals(AudioDubActivity.class.getName(), neighbour.getComponent().getClassName());
        assertEquals("12", neighbour.getStringExtra("cid"));
        assertTrue(activity.isFinishing());
    }

    static Object neighbour(Object activity, String name) {
        try {
            // getDeclaredField looks only at the runtime class itself, not its superclasses. Any
            // lookup or access failure becomes an AssertionError, so the calling test fails.
            java.lang.reflect.Field field = activity.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(activity);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private AlertDialog back() {
        // Back asks for confirmation first, and the helper checks the dialog's message before
        // returning it.
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出将清空你本次的配音，是否继续？", shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void leavingAsksAndContinueDeletesTheRecordingsWhileCancelKeepsThem() throws Exception {
        open();
        record(0);
        File wav = new File(sentences.get(0).recordPath);
        // The negative button keeps both the recording and the screen. The main looper is idled
        // after each click so the dialog's posted work runs before the checks.
        back().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(wav.exists());
        assertFalse(activity.isFinishing());
        // The positive button deletes the recording and finishes the screen.
        back().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(wav.exists());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void studyTimeIsReportedWhenShownAndWhenLeft() throws Exception {
        open();
        // The fake server records a "7/11" study-time report when the screen is shown, and a
        // second one once it is paused.
        waitFor(() -> server.studyTimes.contains("7/11"));
        controller.pause();
        waitFor(() -> server.studyTimes.stream().filter("7/11"::equals).count() == 2);
    }

    @Test
    public void shareScreenPlaysTheVideoAndStartsEachRecordingInItsTimeRange() throws Exception {
        // Every MediaPlayer created from here on is collected. The list is copy-on-write because
        // players may be added from the share screen's timer thread while the test reads it.
        List<MediaPlayer> players = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ActivityController<ShareActivity> share = Robolectric.buildActivity(ShareActivity.class, publish()).setup();
        VideoView videoView = share.get().findViewById(R.id.share_video);
        assertEquals(sentences.get(0).localVideoPath, shadowOf(videoView).getVideoPath());
        MediaPlayer engine = new MediaPlayer();
        // The engine passed to onPrepared is dropped from the list, so only the share screen's own
        // players count.
        players.clear();
        // Taking the thread set before onPrepared lets the test pick out the timer thread that
        // onPrepared starts, by its "Timer" name.
        Set<Thread> threads = Thread.getAllStackTraces().keySet();
        shadowOf(videoView).getOnPreparedListener().onPrepared(engine);
        Thread poller = Thread.getAllStackTraces().keySet().stream().filter(t -> !threads.contains(t) && t.getName().startsWith("Timer")).findFirst().get();
        // Once the video is prepared, the first sentence's recording starts playing.
        waitFor(() -> players.size() == 1 && players.get(0).isPlaying());
        assertEquals(DataSource.toDataSource(sentences.get(0).recordPath), shadowOf(players.get(0)).getDataSource());
        // Seeking to 2500 ms and running 1600 ms of main-looper time moves playback into the
        // second sentence's range, which starts a second player on its recording.
        videoView.seekTo(2500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        waitFor(() -> players.size() == 2 && shadowOf(players.get(1)).getDataSource() != null);
        assertEquals(DataSource.toDataSource(sentences.get(1).recordPath), shadowOf(players.get(1)).getDataSource());
        share.pause().stop().destroy();
        // Destroying the share screen must end the timer thread within 2 seconds.
        poller.join(2000);
        assertFalse(poller.isAlive());
    }

    @Test
    public void shareButtonsShareToWechatSessionAndTimeline() throws Exception {
        // Installing a package with this name lets the share buttons find the messaging app. The
        // session button sends scene 0 and the timeline button scene 1, each with a link under the
        // share path and a description with the fixed prefix.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, publish()).setup().get();
        share.findViewById(R.id.iv_share_session).performClick();
        Intent session = shadowOf(share).getNextStartedActivity();
        share.findViewById(R.id.iv_share_timeline).performClick();
        Intent timeline = shadowOf(share).getNextStartedActivity();
        assertEquals("com.tencent.mm", session.getPackage());
        assertEquals(0, session.getIntExtra("scene", -1));
        assertEquals(1, timeline.getIntExtra("scene", -1));
        assertTrue(session.getStringExtra("webpageUrl").startsWith("http://app.studyhub.example/share/"));
        assertTrue(session.getStringExtra("description").startsWith("我的配音："));
    }
}
