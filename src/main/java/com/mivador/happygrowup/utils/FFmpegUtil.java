/*
 * Wraps the FFmpeg library for dubbing audio. It loads the binary, runs a command with failure
 * handling, and builds argument arrays that either delay one recording or join several recordings.
 * The builders only return arguments. Callers pass them to execFFmpegBinary, which needs the
 * binary loaded by loadFFmpegBinary first.
 */
package com.mivador.happygrowup.utils;

import android.content.Context;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.mivador.happygrowup.beans.CourseBean;
import com.mivador.happygrowup.customview.ProgressDialog_Loading;

import java.util.ArrayList;
import java.util.List;

public class FFmpegUtil {

    /** 加载ffmpeg，失败时提示用户 */
    public static void loadFFmpegBinary(FFmpeg ffmpeg, final Context context) {
        // Only failure is handled, with a toast; success and finish keep the library's default
        // empty handling.
        ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
            @Override
            public void onFailure() {
                Toast.makeText(context, "当前设备不支持音视频处理", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** 执行ffmpeg命令，失败时关闭进度框并提示 */
    public static void execFFmpegBinary(final Context context, final ProgressDialog_Loading dialog, FFmpeg ffmpeg, String[] command,
                                        final ExecuteBinaryResponseHandler handler) {
        // Only onSuccess, onFailure and onFinish reach handler; start and progress events stop
        // here. On success the dialog stays open, so closing it is left to the caller's handler.
        ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
            @Override
            public void onSuccess(String message) {
                handler.onSuccess(message);
            }

            @Override
            public void onFailure(String message) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                Toast.makeText(context, "处理失败", Toast.LENGTH_SHORT).show();
                handler.onFailure(message);
            }

            @Override
            public void onFinish() {
                handler.onFinish();
            }
        });
    }

    /** 把录音延后到句子开始的时间（相对上一句结束） */
    public static String[] delayAudio2(CourseBean.ResourcesBean data, CourseBean.ResourcesBean previous, String out) {
        // Times are parsed as whole numbers, so a blank or non-numeric value throws
        // NumberFormatException. Example: start 5000 after a sentence ending at 3200 gives
        // adelay=1800|1800. With no previous sentence, the delay is the full start time.
        int delay = Integer.parseInt(data.getStartTime());
        if (previous != null) {
            delay -= Integer.parseInt(previous.getEndTime());
        }
        // An overlap, such as start 3000 after end 3200, gives -200, which is clamped to no delay.
        delay = Math.max(delay, 0);
        // -y lets ffmpeg overwrite out, and the two delay values apply to the first and second
        // channel.
        return new String[]{"-y", "-i", data.recordPath, "-af", "adelay=" + delay + "|" + delay, out};
    }

    /** 把多个音频文件首尾相接成一个 */
    public static String[] getCommands(List<String> files, String out) {
        // Example: files a and b with output m give -y -i a -i b -filter_complex
        // concat=n=2:v=0:a=1 m. This joins the files in list order into one audio stream with no
        // video.
        List<String> commands = new ArrayList<>();
        commands.add("-y");
        for (String file : files) {
            commands.add("-i");
            commands.add(file);
        }
        commands.add("-filter_complex");
        commands.add("concat=n=" + files.size() + ":v=0:a=1");
        commands.add(out);
        return commands.toArray(new String[0]);
    }
}
