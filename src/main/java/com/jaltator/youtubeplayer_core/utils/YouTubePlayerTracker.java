package com.jaltator.youtubeplayer_core.utils;

import com.jaltator.youtubeplayer_core.player.listeners.AbstractYouTubePlayerListener;

/**
 * Added to a player, it keeps the last playback second the player reported.
 */
public class YouTubePlayerTracker extends AbstractYouTubePlayerListener {
    private float currentSecond;

    @Override
    public void onCurrentSecond(float second) {
        currentSecond = second;
    }

    public float getCurrentSecond() {
        return currentSecond;
    }
}
