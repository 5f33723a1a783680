/*
 * Plain stand-in for the UMeng share / sign-in SDK, which can't be had here.
 * A web link to share: its URL, title, description and thumbnail, kept as given.
 */
package com.umeng.socialize.media;

/**
 * A link share: URL, title, description and an optional thumbnail.
 */
public class UMWeb {
    private final String url;
    private String title;
    private String description;
    private UMImage thumb;

    public UMWeb(String url) {
        this.url = url;
    }

    public String toUrl() {
        return url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    public UMImage getThumbImage() {
        return thumb;
    }
}
