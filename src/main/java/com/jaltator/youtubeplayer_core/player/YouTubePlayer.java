package com.jaltator.youtubeplayer_core.player;

import android.support.annotation.NonNull;

import com.jaltator.youtubeplayer_core.player.listeners.YouTubePlayerListener;

/**
 * Interface for the YouTubePlayer.
 * <p>
 * The youtube player provides options to
 * <ul>
 * <li>add {@link YouTubePlayerListener} and get callbacks from it,</li>
 * <li>play, pause and seekTo a title in the player and</li>
 * <li>load or cue a title.</li>
 * </ul>
 */
public interface YouTubePlayer {

    /**
     * Adds a {@link YouTubePlayerListener} which will get callbacks from the player.
     * Listeners can also be removed again by calling {@link #removeListener(YouTubePlayerListener)}.
     *
     * @param listener a {@link YouTubePlayerListener} which will get executed by the player
     * @return whether the listener was added
     */
    boolean addListener(@NonNull YouTubePlayerListener listener);

    /**
     * Removes a {@link YouTubePlayerListener}.
     * It will no longer get callbacks from this player.
     *
     * @param listener a {@link YouTubePlayerListener} which is already added to the player
     * @return whether the listener was removed
     */
    boolean removeListener(@NonNull YouTubePlayerListener listener);

    /**
     * Start playing the currently loaded video.
     */
    void play();

    /**
     * Pause video.
     */
    void pause();

    /**
     * Loads a video using its {@code videoId}.
     *
     * @param videoId      The videoId of the video which should be loaded
     * @param startSeconds The time in seconds, the player shall start the video at
     */
    void loadVideo(@NonNull String videoId, float startSeconds);

    /**
     * Sets the volume for the player.
     *
     * @param percent a percentage value for the player's volume
     */
    void setVolume(int percent);

    /**
     * Arrives at a point in time in the loaded video.
     *
     * @param seekTime time in seconds to arrive to
     */
    void seekTo(float seekTime);

    /**
     * Cues a video using its {@code videoId} without starting playback.
     *
     * @param videoId      The videoId of the video which should be loaded
     * @param startSeconds The time in seconds, the player shall start the video at
     */
    void cueVideo(@NonNull String videoId, float startSeconds);

}
