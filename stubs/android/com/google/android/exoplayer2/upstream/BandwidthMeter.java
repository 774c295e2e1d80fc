// A small stand-in for ExoPlayer r2 (com.google.android.exoplayer2), not the real library: it
// holds only the members this app calls.
package com.google.android.exoplayer2.upstream;

/**
 * Estimates the bandwidth of loads; the stand-in loads nothing.
 */
public interface BandwidthMeter {
}
