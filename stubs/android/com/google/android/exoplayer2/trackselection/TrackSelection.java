// A small stand-in for ExoPlayer r2 (com.google.android.exoplayer2), not the real library: it
// holds only the members this app calls.
package com.google.android.exoplayer2.trackselection;

/**
 * A selection of tracks of one group; the stand-in selects none.
 */
public interface TrackSelection {

    interface Factory {
    }
}
