// A small stand-in for ExoPlayer r2 (com.google.android.exoplayer2), not the real library: it
// holds only the members this app calls.
package com.google.android.exoplayer2.extractor;

/**
 * Makes the extractors that read a container format; the stand-in reads no media.
 */
public interface ExtractorsFactory {
}
