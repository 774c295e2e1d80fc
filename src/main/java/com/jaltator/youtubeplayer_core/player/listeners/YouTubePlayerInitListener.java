package com.jaltator.youtubeplayer_core.player.listeners;

import android.support.annotation.NonNull;

import com.jaltator.youtubeplayer_core.player.YouTubePlayer;

/**
 * Interface for the youTubePlayerInitListener, used to
 * get the initialized YouTubePlayer instance.
 */
public interface YouTubePlayerInitListener {
    /**
     * {@link #onInitSuccess(YouTubePlayer)} is called when
     * the YouTubePlayer instance is available.
     *
     * @param youTubePlayer the initialized YouTubePlayer instance
     */
    void onInitSuccess(@NonNull YouTubePlayer youTubePlayer);
}
