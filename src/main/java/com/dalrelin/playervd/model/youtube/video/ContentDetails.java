package com.dalrelin.playervd.model.youtube.video;

import com.google.gson.annotations.SerializedName;

/**
 * Content details of a video; duration is the API's ISO 8601 text, e.g. PT4M13S.
 */
public class ContentDetails {

    @SerializedName("duration")
    private String duration;

    public String getDuration() {
        return duration;
    }

    public ContentDetails withDuration(String duration) {
        this.duration = duration;
        return this;
    }
}
