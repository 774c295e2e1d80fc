package com.dalrelin.playervd.model.youtube.categorised;

import com.google.gson.annotations.SerializedName;

/**
 * Id of a search result; videoId is set for results of kind youtube#video.
 */
public class Id {

    @SerializedName("videoId")
    private String videoId;

    public String getVideoId() {
        return videoId;
    }
}
