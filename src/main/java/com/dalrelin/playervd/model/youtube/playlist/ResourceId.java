package com.dalrelin.playervd.model.youtube.playlist;

import com.google.gson.annotations.SerializedName;

/**
 * The video a playlist entry points to.
 */
public class ResourceId {

    @SerializedName("videoId")
    private String videoId;

    public String getVideoId() {
        return videoId;
    }
}
