package com.dalrelin.playervd.model.youtube.playlist;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of a playlistItems response.
 */
public class Item {

    @SerializedName("snippet")
    private Snippet snippet;

    public Snippet getSnippet() {
        return snippet;
    }
}
