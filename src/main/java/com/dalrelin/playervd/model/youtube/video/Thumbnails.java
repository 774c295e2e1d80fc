package com.dalrelin.playervd.model.youtube.video;

import com.dalrelin.playervd.model.youtube.playlist.Thumbnail;
import com.google.gson.annotations.SerializedName;

/**
 * The thumbnails of a video; the lists show the medium one.
 */
public class Thumbnails {

    @SerializedName("medium")
    private Thumbnail medium;

    public Thumbnail getMedium() {
        return medium;
    }

    public Thumbnails setMedium(Thumbnail medium) {
        this.medium = medium;
        return this;
    }
}
