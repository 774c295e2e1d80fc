package com.dalrelin.playervd.youtube;

import java.util.List;

/**
 * What a player hands to another: the video ids, the index of the one to play and the second to
 * start it at.
 */
public class YouTubePlayData {
    private List<String> videoList;
    private int position;
    private float startTime;

    public List<String> getVideoList() {
        return videoList;
    }

    public void setVideoList(List<String> videoList) {
        this.videoList = videoList;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public float getStartTime() {
        return startTime;
    }

    public void setStartTime(float startTime) {
        this.startTime = startTime;
    }
}
