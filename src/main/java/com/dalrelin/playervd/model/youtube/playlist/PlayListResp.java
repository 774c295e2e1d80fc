package com.dalrelin.playervd.model.youtube.playlist;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Body of the YouTube Data API playlistItems list; items is null when the body has none.
 */
public class PlayListResp {

    @SerializedName("items")
    private List<Item> items;

    public List<Item> getItems() {
        return items;
    }
}
