/*
 * Holds the shown text of a video. Gson fills it from the API's snippet object, and FeedItem
 * rebuilds it from a Parcel through the chained with-setters. FeedItem writes the title,
 * description, channel and medium thumbnail address back out as flat values.
 */
package com.dalrelin.playervd.model.youtube.video;

import com.google.gson.annotations.SerializedName;

/**
 * Snippet of a video: title, description, channel and thumbnails.
 */
public class Snippet {

    @SerializedName("title")
    private String title;

    @SerializedName("description")
    private String description;

    @SerializedName("channelTitle")
    private String channelTitle;

    /**
     * May be null in an API item; FeedItem.writeToParcel checks for that before it reads the
     * medium thumbnail.
     */
    @SerializedName("thumbnails")
    private Thumbnails thumbnails;

    public String getTitle() {
        return title;
    }

    /**
     * Each with-setter changes this object and returns it, so the calls chain.
     */
    public Snippet withTitle(String title) {
        this.title = title;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public Snippet withDescription(String description) {
        this.description = description;
        return this;
    }

    public String getChannelTitle() {
        return channelTitle;
    }

    public Snippet withChannelTitle(String channelTitle) {
        this.channelTitle = channelTitle;
        return this;
    }

    public Thumbnails getThumbnails() {
        return thumbnails;
    }

    public Snippet withThumbnails(Thumbnails thumbnails) {
        this.thumbnails = thumbnails;
        return this;
    }
}
