// A small stand-in for ExoPlayer r2 (com.google.android.exoplayer2), not the real library: it
// holds only the members this app calls.
package com.google.android.exoplayer2.source;

/**
 * The tracks of the prepared media; the stand-in reports none.
 */
public final class TrackGroupArray {
}
