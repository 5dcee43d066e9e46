/*
 * Records 16 kHz mono 16-bit PCM from the microphone into a WAV file. start stops any earlier
 * recording, opens the recorder and the file, and reserves a 44-byte header. It then starts a
 * thread that copies samples until stop, a read error or the byte limit. The thread writes the
 * real header, frees everything and posts onRecordStop. After each chunk, onRecording gets the
 * elapsed milliseconds, computed from the bytes written, and all listener calls arrive on the main
 * thread.
 */
package com.mivador.happygrowup.framework;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mivador.happygrowup.utils.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 录音成 WAV 文件（16kHz 单声道 16位），时长按读到的采样计算
 */
public class MediaRecorderHelper {

    private static final int SAMPLE_RATE = 16000;
    /**
     * Two bytes per mono 16-bit sample gives 16000 × 2 = 32000 bytes per second.
     */
    private static final int BYTES_PER_SECOND = SAMPLE_RATE * 2;
    private static final int HEADER_SIZE = 44;

    private final int maxMillis;
    private final OnRecordingListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean recording;
    private Thread recordThread;

    public MediaRecorderHelper(OnRecordingListener listener) {
        // An Integer.MAX_VALUE limit allows about 24.8 days, so recording effectively runs until
        // stop.
        this(Integer.MAX_VALUE, listener);
    }

    public MediaRecorderHelper(int maxMillis, OnRecordingListener listener) {
        this.maxMillis = maxMillis;
        this.listener = listener;
    }

    public static String createRecordPath(Context context) {
        return new File(FileUtil.getAudioDirectory(context), "record_" + System.nanoTime() + ".wav").getAbsolutePath();
    }

    public boolean start(String path, Object tag) {
        return start(maxMillis, path, tag);
    }

    public boolean start(int millis, String path, final Object tag) {
        // Waits for any running recording thread to end, so a new recording starts only after the
        // previous thread has finished.
        stop();
        final AudioRecord audioRecord;
        final RandomAccessFile file;
        final int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                audioRecord.release();
                return false;
            }
            file = new RandomAccessFile(path, "rw");
            file.setLength(0);
            // Zeroed placeholder for the header, filled in by writeHeader once the data size is
            // known.
            file.write(new byte[HEADER_SIZE]);
            audioRecord.startRecording();
        } catch (Exception e) {
            Log.e("MediaRecorderHelper", "start", e);
            return false;
        }
        // Byte limit for millis at 32000 bytes per second, so 5000 ms gives 160000 bytes. The long
        // cast keeps Integer.MAX_VALUE × 32000 from overflowing.
        final long maxBytes = (long) millis * BYTES_PER_SECOND / 1000 / 2 * 2;
        recording = true;
        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[bufferSize];
                long written = 0;
                try {
                    while (recording && written < maxBytes) {
                        // Never reads past the limit, so the data ends exactly at maxBytes.
                        int read = audioRecord.read(buffer, 0, (int) Math.min(buffer.length, maxBytes - written));
                        if (read < 0) {
                            break;
                        }
                        file.write(buffer, 0, read);
                        written += read;
                        // Elapsed time is derived from bytes written, so 16000 bytes gives 500 ms.
                        final long elapsed = written * 1000 / BYTES_PER_SECOND;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onRecording(tag, elapsed);
                            }
                        });
                    }
                    // Written only after the loop exits normally, so after an IOException the
                    // header stays zeroed.
                    writeHeader(file, written);
                } catch (IOException e) {
                    Log.e("MediaRecorderHelper", "record", e);
                } finally {
                    audioRecord.stop();
                    audioRecord.release();
                    try {
                        file.close();
                    } catch (IOException ignored) {
                    }
                    // Cleared here as well, so a recording that ended at its limit reads as
                    // stopped.
                    recording = false;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onRecordStop(tag);
                        }
                    });
                }
            }
        });
        recordThread.start();
        return true;
    }

    public void stop() {
        recording = false;
        if (recordThread != null) {
            try {
                // Blocks the caller until the thread has written the header and closed the file.
                recordThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            recordThread = null;
        }
    }

    private static void writeHeader(RandomAccessFile file, long dataSize) throws IOException {
        byte[] header = new byte[HEADER_SIZE];
        System.arraycopy("RIFF".getBytes(), 0, header, 0, 4);
        // The RIFF size is the data plus the 36 header bytes after this field, so 160000 data
        // bytes give 160036.
        putInt(header, 4, (int) (dataSize + 36));
        System.arraycopy("WAVEfmt ".getBytes(), 0, header, 8, 8);
        putInt(header, 16, 16);
        header[20] = 1; // PCM
        header[22] = 1; // 单声道
        putInt(header, 24, SAMPLE_RATE);
        putInt(header, 28, BYTES_PER_SECOND);
        // Block align is 2 bytes per mono frame, and the next byte pair holds 16 bits per sample.
        header[32] = 2;
        header[34] = 16;
        System.arraycopy("data".getBytes(), 0, header, 36, 4);
        putInt(header, 40, (int) dataSize);
        file.seek(0);
        file.write(header);
    }

    /**
     * Little-endian order as WAV requires, so 16000 is stored as 0x80, 0x3E, 0, 0.
     */
    private static void putInt(byte[] bytes, int offset, int value) {
        for (int i = 0; i < 4; i++) {
            bytes[offset + i] = (byte) (value >> (8 * i));
        }
    }

    public interface OnRecordingListener {
        void onRecording(Object tag, long millis);

        void onRecordStop(Object tag);
    }
}
