// A small stand-in for ExoPlayer r2 (com.google.android.exoplayer2), not the real library: it
// holds only the members this app calls.
package com.google.android.exoplayer2;

/**
 * Decides how much media is buffered; the stand-in buffers nothing.
 */
public interface LoadControl {
}
