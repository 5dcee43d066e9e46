/*
 * Share payload passed between screens in an Intent through Java serialization, holding the link,
 * texts, thumbnail sources, media lists and dubbing details. The bitmap field is transient, so
 * after the trip only bitmapResID remains as a thumbnail source, and OpenBuilder falls back to it.
 * Fields that have only a setter are still written and read with the rest of the object.
 */
package com.mivador.happygrowup.open.bean;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 分享内容，随Intent传递（缩略图不传递）
 */
public class Share implements Serializable {

    private String url;
    private String title;
    private String content;
    private String description;
    private String summary;
    private String appName;
    private int appShareIcon;
    /**
     * Bitmap is not Serializable, so this field is skipped and reads back as null on the receiving
     * side.
     */
    private transient Bitmap thumbBitmap;
    /**
     * Drawable resource id used for the thumbnail when no bitmap is present. It stays 0 if never
     * set.
     */
    private int bitmapResID;
    private String token;
    private String code;
    private String dubbedId;
    private int audioType;
    /**
     * Declared as ArrayList rather than List so the field's type is Serializable. The getters
     * still return this same instance as a List.
     */
    private ArrayList<String> mp3s;
    private ArrayList<String> pics;
    /**
     * A String array serializes directly, so it needs no wrapper.
     */
    private String[] ossUrls;
    private String videoUrl;
    private String oosVideoUrl;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppShareIcon(int appShareIcon) {
        this.appShareIcon = appShareIcon;
    }

    public Bitmap getThumbBitmap() {
        return thumbBitmap;
    }

    public void setThumbBitmap(Bitmap thumbBitmap) {
        this.thumbBitmap = thumbBitmap;
    }

    public int getBitmapResID() {
        return bitmapResID;
    }

    public void setBitmapResID(int bitmapResID) {
        this.bitmapResID = bitmapResID;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDubbedId() {
        return dubbedId;
    }

    public void setDubbedId(String dubbedId) {
        this.dubbedId = dubbedId;
    }

    public int getAudioType() {
        return audioType;
    }

    public void setAudioType(int audioType) {
        this.audioType = audioType;
    }

    /**
     * Returns the stored list itself, or null if it was never set, so changes made through it
     * alter this Share.
     */
    public List<String> getMp3s() {
        return mp3s;
    }

    public void setMp3s(ArrayList<String> mp3s) {
        this.mp3s = mp3s;
    }

    public List<String> getPics() {
        return pics;
    }

    public void setPics(ArrayList<String> pics) {
        this.pics = pics;
    }

    public void setOssUrls(String[] ossUrls) {
        this.ossUrls = ossUrls;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setOosVideoUrl(String oosVideoUrl) {
        this.oosVideoUrl = oosVideoUrl;
    }
}
