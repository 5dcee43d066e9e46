/*
 * Downloads a URL into dir/fileName on OkHttp's background thread, using the shared client. Every
 * callback is posted to the main thread in order: onProgress after each chunk, then either
 * onResponse with the File or onError. The dialog is only passed through to the callbacks, which
 * decide what to show.
 */
package com.mivador.happygrowup.framework;

import android.os.Handler;
import android.os.Looper;

import com.mivador.happygrowup.customview.ProgressDialog_Loading;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载文件，进度和结果回到主线程
 */
public class DownloadManager {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void downloadFile(final ProgressDialog_Loading dialog, String url, final String dir, final String fileName, final ResultCallback callback) {
        final Request request = new Request.Builder().url(url).build();
        OkHttpManager.getManager().getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(dialog, request, e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                final File file = new File(dir, fileName);
                try {
                    // A non-2xx status becomes an IOException, so it takes the same catch path:
                    // the file is deleted and onError fires.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // contentLength is -1 when the server sends no length, so total can be -1 in
                    // onProgress.
                    final double total = response.body().contentLength();
                    long current = 0;
                    byte[] buffer = new byte[8192];
                    try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                            current += read;
                            // Copy of the running count for the posted task. Progress goes out
                            // once per read of at most 8192 bytes, so 20000 bytes read in full
                            // chunks report 8192, 16384 and 20000.
                            final double done = current;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onProgress(dialog, total, done);
                                }
                            });
                        }
                    }
                    // Posted after all progress tasks on the same main-thread queue, so onResponse
                    // arrives last.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(dialog, file);
                        }
                    });
                } catch (final IOException e) {
                    // Removes the partial file so a failed download leaves nothing at the path.
                    file.delete();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(dialog, request, e);
                        }
                    });
                } finally {
                    // Closes the response on every path, including errors.
                    response.close();
                }
            }
        });
    }

    public static abstract class ResultCallback {
        public abstract void onError(ProgressDialog_Loading dialog, Request request, Exception e);

        public abstract void onResponse(ProgressDialog_Loading dialog, Object response);

        public abstract void onProgress(ProgressDialog_Loading dialog, double total, double current);
    }
}
