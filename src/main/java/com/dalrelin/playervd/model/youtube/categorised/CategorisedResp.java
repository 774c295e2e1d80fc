package com.dalrelin.playervd.model.youtube.categorised;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Body of the YouTube Data API search list; items is null when the body has none.
 */
public class CategorisedResp {

    @SerializedName("items")
    private List<Item> items;

    public List<Item> getItems() {
        return items;
    }
}
