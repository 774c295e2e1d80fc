package com.dalrelin.playervd.model.youtube.playlist;

import com.google.gson.annotations.SerializedName;

/**
 * One thumbnail of the YouTube Data API; also the medium thumbnail of a video feed item.
 */
public class Thumbnail {

    @SerializedName("url")
    private String url;

    public String getUrl() {
        return url;
    }

    public Thumbnail withUrl(String url) {
        this.url = url;
        return this;
    }
}
