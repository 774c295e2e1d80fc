// A small stand-in for ExoPlayer r2 (com.google.android.exoplayer2), not the real library: it
// holds only the members this app calls.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Keeps the player's state (prepared source, play-when-ready, position, volume) and reports its
 * state changes to the listeners on the main Looper, as a player does asynchronously. It renders
 * nothing: {@link #reportEnded()} and {@link #reportError(Exception)} play the renderer's part.
 */
public class SimpleExoPlayer implements ExoPlayer {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Set<EventListener> listeners = new CopyOnWriteArraySet<>();
    private MediaSource mediaSource;
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private long position;
    private float volume = 1f;
    /** Counts prepare and stop calls; a report posted before the latest one is dropped. */
    private int generation;

    SimpleExoPlayer() {
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    /**
     * Starts over at position 0 with the given source: buffering, then ready.
     */
    public void prepare(MediaSource mediaSource) {
        this.mediaSource = mediaSource;
        position = 0;
        generation++;
        report(STATE_BUFFERING, null);
        report(STATE_READY, null);
    }

    /**
     * The source given to the last prepare call, kept after stop; null before any.
     */
    public MediaSource getMediaSource() {
        return mediaSource;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void seekTo(long positionMs) {
        position = positionMs;
    }

    public long getCurrentPosition() {
        return position;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }

    /**
     * Goes idle; the position and the source are kept.
     */
    public void stop() {
        generation++;
        report(STATE_IDLE, null);
    }

    /**
     * Stops for good: no listener hears of this player again.
     */
    public void release() {
        stop();
        listeners.clear();
    }

    /**
     * The renderer's report that the prepared media played to its end: STATE_ENDED.
     */
    public void reportEnded() {
        report(STATE_ENDED, null);
    }

    /**
     * The renderer's report that loading or decoding failed: onPlayerError, and the player is idle.
     */
    public void reportError(Exception cause) {
        report(STATE_IDLE, new ExoPlaybackException(cause));
    }

    private void report(final int state, final ExoPlaybackException error) {
        final int reported = generation;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (reported != generation)
                    return;
                playbackState = state;
                for (EventListener listener : listeners) {
                    if (error != null)
                        listener.onPlayerError(error);
                    else
                        listener.onPlayerStateChanged(playWhenReady, state);
                }
            }
        });
    }
}
