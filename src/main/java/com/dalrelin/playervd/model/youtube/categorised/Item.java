package com.dalrelin.playervd.model.youtube.categorised;

import com.google.gson.annotations.SerializedName;

/**
 * One search result; only its id is read, the details come from the videos request.
 */
public class Item {

    @SerializedName("id")
    private Id id;

    public Id getId() {
        return id;
    }
}
