package com.dalrelin.playervd.model.youtube.playlist;

import com.google.gson.annotations.SerializedName;

/**
 * Snippet of a playlistItems entry; only the video reference is read.
 */
public class Snippet {

    @SerializedName("resourceId")
    private ResourceId resourceId;

    public ResourceId getResourceId() {
        return resourceId;
    }
}
