package com.jaltator.youtubeplayer_core.player.listeners;

/**
 * The YouTubePlayerFullScreenListener calls {@link #onYouTubePlayerEnterFullScreen()} when entered into fullScreen and
 * {@link #onYouTubePlayerExitFullScreen()} when exited from fullScreen.
 */
public interface YouTubePlayerFullScreenListener {

    /**
     * Called when the YouTubePlayer changed to FullScreen mode.
     */
    void onYouTubePlayerEnterFullScreen();

    /**
     * Called when the YouTubePlayer changed to NonFullScreen mode.
     */
    void onYouTubePlayerExitFullScreen();
}
