/*
 * Uploads local files one after another to object storage by HTTP PUT on a background thread. A
 * listener receives progress, the first failure, or the list of resulting URLs on the main thread.
 * The factory methods fix the folder and content type for each media kind. Each call to upload
 * starts its own thread.
 */
package com.mivador.happygrowup.utils;

import android.os.Handler;
import android.os.Looper;

import com.mivador.happygrowup.framework.OkHttpManager;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 依次把文件上传到对象存储，结果回到主线程
 */
public class OSSHelper {

    private static final String ENDPOINT = "http://studyhub-files.oss.example";

    private final String[] paths;
    private final String folder;
    private final MediaType type;
    private final UploadListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * MediaType.parse receives one of the fixed type strings passed by the three factories.
     */
    private OSSHelper(String[] paths, String folder, String type, UploadListener listener) {
        this.paths = paths;
        this.folder = folder;
        this.type = MediaType.parse(type);
        this.listener = listener;
    }

    public static OSSHelper withPhoto(String[] paths, UploadListener listener) {
        return new OSSHelper(paths, "photo", "image/jpeg", listener);
    }

    public static OSSHelper withAudio(String[] paths, UploadListener listener) {
        return new OSSHelper(paths, "audio", "audio/mpeg", listener);
    }

    public static OSSHelper withWAV(String[] paths, UploadListener listener) {
        return new OSSHelper(paths, "wav", "audio/wav", listener);
    }

    /**
     * Example with three paths where the second fails: onProgress(url1, 1, 3), then onError(2),
     * and onDone never runs. An empty array gives onDone an empty array at once.
     */
    public void upload() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String[] urls = new String[paths.length];
                for (int i = 0; i < paths.length; i++) {
                    final int count = i + 1;
                    // A null path, or a path that is not a regular file, counts as a failed upload
                    // at that index.
                    File file = paths[i] == null ? null : new File(paths[i]);
                    // The object name joins folder, current time, 1-based index and file name, so
                    // two files with the same name in one batch still get different keys.
                    final String url = ENDPOINT + "/" + folder + "/" + System.currentTimeMillis() + "_" + count + "_"
                            + (file == null ? "" : file.getName());
                    boolean ok = false;
                    if (file != null && file.isFile()) {
                        // Runs synchronously on this worker thread, and try-with-resources closes
                        // the response.
                        Request request = new Request.Builder().url(url).put(RequestBody.create(type, file)).build();
                        try (Response response = OkHttpManager.getManager().getClient().newCall(request).execute()) {
                            // Only a 2xx status counts as success; an exception leaves ok false.
                            ok = response.isSuccessful();
                        } catch (Exception ignored) {
                        }
                    }
                    if (!ok) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onError(count);
                            }
                        });
                        // Ends the whole batch, so URLs already uploaded never reach onDone.
                        return;
                    }
                    // Filled before progress is posted, so urls lists the uploads in path order.
                    urls[i] = url;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Posted callbacks run on the main looper in posting order, so every
                            // progress report arrives before onDone.
                            listener.onProgress(url, count, paths.length);
                        }
                    });
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDone(urls);
                    }
                });
            }
        }).start();
    }

    /**
     * curCount is 1-based in both onProgress and onError.
     */
    public interface UploadListener {
        void onProgress(String url, int curCount, int totalCount);

        void onDone(String[] urls);

        void onError(int curCount);
    }
}
