// A small stand-in for ExoPlayer r2 (com.google.android.exoplayer2), not the real library: it
// holds only the members this app calls.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

/**
 * The playback states and the listener of a player.
 */
public interface ExoPlayer {

    /** Not prepared, stopped or failed. */
    int STATE_IDLE = 1;
    /** Prepared, but not able to play from the current position yet. */
    int STATE_BUFFERING = 2;
    /** Able to play at once from the current position. */
    int STATE_READY = 3;
    /** Played to the end of the media. */
    int STATE_ENDED = 4;

    interface EventListener {
        void onTimelineChanged(Timeline timeline, Object manifest);

        void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections);

        void onLoadingChanged(boolean isLoading);

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayerError(ExoPlaybackException error);

        void onPositionDiscontinuity();
    }
}
