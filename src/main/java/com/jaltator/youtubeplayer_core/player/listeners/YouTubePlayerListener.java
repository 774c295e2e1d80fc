package com.jaltator.youtubeplayer_core.player.listeners;

import android.support.annotation.NonNull;

import com.jaltator.youtubeplayer_core.player.PlayerConstants;

/**
 * Interface for the YouTubePlayerListener, which can be added to a YouTubePlayer and executes callbacks
 * of certain events, that occurred during playback.
 */
public interface YouTubePlayerListener {
    /**
     * This method is called, when the player is ready to receive API calls.
     */
    void onReady();

    /**
     * This method is called after the player stopped/started buffering or the playback ended/started.
     *
     * @param state state of the player
     */
    void onStateChange(@NonNull PlayerConstants.PlayerState state);

    /**
     * This method is called, when the buffer of the player has been filled by a certain amount.
     *
     * @param loadedFraction the fraction of the video buffered
     */
    void onVideoLoadedFraction(float loadedFraction);

    /**
     * This method is called, when the playback rate changes.
     *
     * @param playbackRate current playbackRate of the player
     */
    void onPlaybackRateChange(@NonNull PlayerConstants.PlaybackRate playbackRate);

    /**
     * This method is called, when the quality of the playback has changed.
     *
     * @param playbackQuality new quality of the playback
     */
    void onPlaybackQualityChange(@NonNull PlayerConstants.PlaybackQuality playbackQuality);

    /**
     * This method is called when the player changed to a different video.
     *
     * @param videoId new videoId of the currently loaded video
     */
    void onVideoId(@NonNull String videoId);

    /**
     * This method is called when the duration of the current video has been fetched.
     *
     * @param duration duration of the current video in seconds
     */
    void onVideoDuration(float duration);

    /**
     * This method is called, when an error in the player occurs.
     *
     * @param playerError type of error, that occurred
     */
    void onError(@NonNull PlayerConstants.PlayerError playerError);

    /**
     * This method is called during video playback to report the playback time of the currently playing video.
     *
     * @param second time of playback in seconds
     */
    void onCurrentSecond(float second);

    /**
     * This method is called, when the player loaded a different API Module.
     */
    void onApiChange();
}
