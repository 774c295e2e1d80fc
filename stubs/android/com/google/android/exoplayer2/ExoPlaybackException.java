// A small stand-in for ExoPlayer r2 (com.google.android.exoplayer2), not the real library: it
// holds only the members this app calls.
package com.google.android.exoplayer2;

/**
 * A failure of playback, reported through {@link ExoPlayer.EventListener#onPlayerError}.
 */
public final class ExoPlaybackException extends Exception {

    ExoPlaybackException(Exception cause) {
        super(cause);
    }
}
