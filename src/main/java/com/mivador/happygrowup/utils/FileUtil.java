/*
 * File helpers for media. They resolve a Uri to a path, derive repeatable local names from URLs,
 * and create the app's audio and video folders. They also build unique temporary paths inside the
 * audio folder.
 */
package com.mivador.happygrowup.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class FileUtil {

    /** 文件或内容Uri对应的路径，无法解析时为null */
    public static String getFileAbsolutePath(Context context, Uri uri) {
        // A file Uri gives its path directly. A content Uri is queried for the data column of its
        // first row. Any other scheme, an empty cursor or a query exception ends in null.
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /** 由url和前缀得到的本地文件名，保留url的扩展名 */
    public static String getFileNameOnly(String url, String prefix) {
        // The name is the prefix, the hex of url.hashCode() and the extension after the last dot
        // of the final path segment. For example, prefix s and a url ending in /b.mp3 give s_ +
        // hex + .mp3. The same url always maps to the same name, and a negative hash still prints
        // as eight hex digits with no sign.
        String name = url.substring(url.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return prefix + "_" + Integer.toHexString(url.hashCode()) + (dot >= 0 ? name.substring(dot) : "");
    }

    /**
     * Uses the same stem as getFileNameOnly for the same url and prefix, so the two names differ
     * only in extension.
     */
    public static String getWAVFileName(String url, String prefix) {
        return prefix + "_" + Integer.toHexString(url.hashCode()) + ".wav";
    }

    public static String getVideoDirectory(Context context) {
        return getDirectory(context, "video");
    }

    public static String getAudioDirectory(Context context) {
        return getDirectory(context, "audio");
    }

    /**
     * nanoTime keeps the names from repeated calls apart. ext is passed without its dot.
     */
    public static String getDelayFileName(Context context, String ext) {
        return new File(getAudioDirectory(context), "delay_" + System.nanoTime() + "." + ext).getAbsolutePath();
    }

    public static String getMergedFileName(Context context, String ext) {
        return new File(getAudioDirectory(context), "merged_" + System.nanoTime() + "." + ext).getAbsolutePath();
    }

    /**
     * The result of delete is not checked, so a missing file passes silently.
     */
    public static void deleteFile(String path) {
        if (path != null) {
            new File(path).delete();
        }
    }

    private static String getDirectory(Context context, String name) {
        // Falls back to internal storage when getExternalFilesDir gives null. The result of mkdirs
        // is not checked before the path is returned.
        File dir = context.getExternalFilesDir(name);
        if (dir == null) {
            dir = new File(context.getFilesDir(), name);
        }
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
