package com.lorvolia.livewallpaper.black.entities;

/**
 * One image of the HD gallery, as the backend's listImages answer holds it. igSize is in bytes.
 */
public class HDItem {
    private int id;
    private String igUrl;
    private long igSize;
    private String igThumb;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIgUrl() {
        return igUrl;
    }

    public void setIgUrl(String igUrl) {
        this.igUrl = igUrl;
    }

    public long getIgSize() {
        return igSize;
    }

    public void setIgSize(long igSize) {
        this.igSize = igSize;
    }

    public String getIgThumb() {
        return igThumb;
    }

    public void setIgThumb(String igThumb) {
        this.igThumb = igThumb;
    }
}
