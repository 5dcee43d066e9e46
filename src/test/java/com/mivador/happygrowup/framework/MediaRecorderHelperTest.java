/*
 * Checks the audio recorder and the two sentence list adapters under Robolectric. The first test
 * records into a temporary file through a listener that logs every progress report and every stop.
 * It waits for the stop and then reads the WAV header back. The second test builds a row for each
 * status in each adapter and checks every button's visibility against the SHOWN table.
 */
package com.mivador.happygrowup.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.mivador.happygrowup.beans.CourseBean;
import com.mivador.happygrowup.framework.adapter.ArrayListAdapter;
import com.mivador.happygrowup.framework.adapter.AudioAdapter;
import com.mivador.happygrowup.framework.adapter.VideoAdapter;
import com.norrarex.AppTest;
import com.norrarex.MainActivity;
import com.norrarex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaRecorderHelperTest extends AppTest {

    @Test
    public void recordingStopsByItselfAtItsTimeWithAMatchingWavHeader() throws Exception {
        List<Long> elapsed = new ArrayList<>();
        List<Object> stopped = new ArrayList<>();
        MediaRecorderHelper recorder = new MediaRecorderHelper(new MediaRecorderHelper.OnRecordingListener() {
            @Override
            public void onRecording(Object tag, long millis) {
                elapsed.add(millis);
            }

            @Override
            public void onRecordStop(Object tag) {
                stopped.add(tag);
            }
        });
        File wav = File.createTempFile("sentence", ".wav");
        // A start into a folder that does not exist must give false, and it must not report a stop
        // either, because only one stop is expected below.
        assertFalse(recorder.start(1000, "/no/such/dir/x.wav", "tag"));
        recorder.start(1000, wav.getAbsolutePath(), "tag");
        // Nothing calls stop here, so the test passes only if the recorder ends by itself once its
        // 1000 ms are up.
        waitFor(() -> !stopped.isEmpty());
        assertEquals(Arrays.asList("tag"), stopped);
        // The last progress report must land exactly on the limit, not short of it.
        assertEquals(1000L, (long) elapsed.get(elapsed.size() - 1));
        ByteBuffer header = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // One second of data is 32000 bytes after the 44 byte header; with 16000 samples a second
        // (offset 24) that is two bytes per sample frame.
        assertEquals(44 + 32000, header.capacity());
        assertEquals("RIFF", new String(header.array(), 0, 4));
        // The RIFF size counts everything after the first 8 bytes: 44 + 32000 - 8 = 36 + 32000.
        assertEquals(36 + 32000, header.getInt(4));
        assertEquals(16000, header.getInt(24));
        assertEquals("data", new String(header.array(), 36, 4));
        // Offset 40 holds the data chunk's size, which must equal the number of audio bytes
        // actually written.
        assertEquals(32000, header.getInt(40));
    }

    /**
     * Indexed by sentence status 0 to 3, each row lists the buttons that must be VISIBLE; every
     * other button of the four must be GONE.
     */
    private static final int[][] SHOWN = {
            {R.id.btnTape},
            {R.id.btnRecord},
            {R.id.btnTape, R.id.btnAudio},
            {R.id.btnTape, R.id.btnPause}};

    @Test
    public void listStatesShowTheButtonsTheAdaptersName() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        CourseBean.ResourcesBean sentence = new CourseBean.ResourcesBean();
        sentence.startTime = "0";
        sentence.endTime = "1500";
        sentence.video = "http://app.studyhub.example/media/silent.mp4";
        for (ArrayListAdapter<CourseBean.ResourcesBean> adapter : Arrays.<ArrayListAdapter<CourseBean.ResourcesBean>>asList(
                new AudioAdapter(activity, new ImageView(activity)), new VideoAdapter(activity, new VideoView(activity)))) {
            adapter.setList(Arrays.asList(sentence));
            for (int status = 0; status < 4; status++) {
                sentence.status = status;
                View row = adapter.getView(0, null, null);
                for (int button : new int[]{R.id.btnTape, R.id.btnRecord, R.id.btnAudio, R.id.btnPause}) {
                    boolean shown = false;
                    for (int id : SHOWN[status]) {
                        shown |= id == button;
                    }
                    assertEquals(adapter + " status " + status, shown ? View.VISIBLE : View.GONE, row.findViewById(button).getVisibility());
                }
            }
        }
    }
}
