package com.dalrelin.playervd.model.youtube.video;

import com.google.gson.annotations.SerializedName;

/**
 * Statistics of a video; the API sends the counts as strings.
 */
public class Statistics {

    @SerializedName("viewCount")
    private String viewCount;

    public String getViewCount() {
        return viewCount;
    }

    public Statistics withViewCount(String viewCount) {
        this.viewCount = viewCount;
        return this;
    }
}
