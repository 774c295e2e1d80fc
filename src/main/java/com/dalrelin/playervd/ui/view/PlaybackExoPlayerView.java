package com.dalrelin.playervd.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.exoplayer2.ui.SimpleExoPlayerView;

/**
 * The player view of the floating window. It shows no playback controls: the window has its own
 * buttons, and a touch on the video must reach the window, which is dragged by it.
 */
public class PlaybackExoPlayerView extends SimpleExoPlayerView {

    public PlaybackExoPlayerView(Context context) {
        super(context);
        setUseController(false);
    }

    public PlaybackExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUseController(false);
    }
}
