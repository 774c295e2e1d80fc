/*
 * Holds a video's title, its channel's title and a thumbnail bitmap, all fixed by the constructor;
 * of the three, only the title is read back, through getVideoTitle.
 */
package com.dalrelin.playervd.youtube.utils;

import android.graphics.Bitmap;

/**
 * A video's details from the YouTube Data API.
 */
public class VideoInfo {
    private final String videoTitle;
    private final String channelTitle;
    private final Bitmap videoThumbnail;

    public VideoInfo(String videoTitle, String channelTitle, Bitmap videoThumbnail) {
        this.videoTitle = videoTitle;
        this.channelTitle = channelTitle;
        this.videoThumbnail = videoThumbnail;
    }

    public String getVideoTitle() {
        return videoTitle;
    }
}
