/*
 * Gives the listener callbacks empty bodies, so a subclass such as DefaultPlayerUIController or
 * YouTubePlayerTracker overrides just the events it uses. YouTubePlayerBridge calls each event on
 * every registered listener, so a callback a subclass leaves alone simply does nothing.
 */
package com.jaltator.youtubeplayer_core.player.listeners;

import android.support.annotation.NonNull;

import com.jaltator.youtubeplayer_core.player.PlayerConstants;

/**
 * A {@link YouTubePlayerListener} that ignores every callback; subclasses override the ones they
 * need.
 */
public abstract class AbstractYouTubePlayerListener implements YouTubePlayerListener {
    @Override
    public void onReady() {
    }

    @Override
    public void onStateChange(@NonNull PlayerConstants.PlayerState state) {
    }

    @Override
    public void onVideoLoadedFraction(float loadedFraction) {
    }

    @Override
    public void onPlaybackRateChange(@NonNull PlayerConstants.PlaybackRate playbackRate) {
    }

    @Override
    public void onPlaybackQualityChange(@NonNull PlayerConstants.PlaybackQuality playbackQuality) {
    }

    @Override
    public void onVideoId(@NonNull String videoId) {
    }

    @Override
    public void onVideoDuration(float duration) {
    }

    @Override
    public void onError(@NonNull PlayerConstants.PlayerError playerError) {
    }

    @Override
    public void onCurrentSecond(float second) {
    }

    @Override
    public void onApiChange() {
    }
}
