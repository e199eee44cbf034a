/*
 * Carries one video's five values with no logic: each getter returns its field as the matching
 * setter left it, with no check or conversion, so an unset item reads 0 for the numbers and null
 * for the strings.
 */
package com.lorvolia.livewallpaper.black.entities;

/**
 * One video of the LIVE gallery, as the backend's listVideo answer holds it. fileSize is in bytes.
 */
public class VideoItem {
    private int id;
    private String videoUrl;
    private String thumbUrl;
    /**
     * A long, so byte counts above 2^31 - 1 still fit.
     */
    private long fileSize;
    private int viewTimes;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public int getViewTimes() {
        return viewTimes;
    }

    public void setViewTimes(int viewTimes) {
        this.viewTimes = viewTimes;
    }
}
