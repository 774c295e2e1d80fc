package com.jaltator.youtubeplayer_core.player;

/**
 * The values the player page reports. The page sends each value by its name here; a name the
 * enum does not know is read as UNKNOWN.
 */
public class PlayerConstants {

    /**
     * The IFrame player's states: -1 UNSTARTED, 0 ENDED, 1 PLAYING, 2 PAUSED, 3 BUFFERING,
     * 5 VIDEO_CUED.
     */
    public enum PlayerState {
        UNKNOWN, UNSTARTED, ENDED, PLAYING, PAUSED, BUFFERING, VIDEO_CUED
    }

    /**
     * The IFrame player's quality names, upper-cased.
     */
    public enum PlaybackQuality {
        UNKNOWN, SMALL, MEDIUM, LARGE, HD720, HD1080, HIGHRES, DEFAULT
    }

    /**
     * The IFrame player's rates: 0.25 is RATE_0_25, 1 is RATE_1.
     */
    public enum PlaybackRate {
        UNKNOWN, RATE_0_25, RATE_0_5, RATE_1, RATE_1_5, RATE_2
    }

    /**
     * The IFrame player's error codes: 2, 5, 100, and 101 or 150 for a video its owner keeps out
     * of embedded players.
     */
    public enum PlayerError {
        UNKNOWN, INVALID_PARAMETER_IN_REQUEST, HTML_5_PLAYER, VIDEO_NOT_FOUND, VIDEO_NOT_PLAYABLE_IN_EMBEDDED_PLAYER
    }
}
