package com.dalrelin.playervd.model.youtube.video;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Body of the YouTube Data API videos list; items is null when the body has none.
 */
public class PopularFeedResp {

    @SerializedName("items")
    private List<FeedItem> feedItems;

    public List<FeedItem> getFeedItems() {
        return feedItems;
    }
}
