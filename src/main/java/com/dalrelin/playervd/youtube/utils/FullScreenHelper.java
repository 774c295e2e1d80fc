package com.dalrelin.playervd.youtube.utils;

import android.app.Activity;
import android.view.View;

/**
 * The views given here are hidden in full screen and shown again on exit. Passing none only
 * toggles the system bars.
 */
public class FullScreenHelper {
    private View[] views;
    private Activity context;

    public FullScreenHelper(Activity context, View... views) {
        this.context = context;
        this.views = views;
    }

    public void enterFullScreen() {
        hideSystemUI(context.getWindow().getDecorView());
        for (View view : views) {
            // GONE rather than INVISIBLE, so the hidden views give their layout space to the
            // player.
            view.setVisibility(View.GONE);
            view.invalidate();
        }
    }

    public void exitFullScreen() {
        showSystemUI(context.getWindow().getDecorView());
        for (View view : views) {
            view.setVisibility(View.VISIBLE);
            view.invalidate();
        }
    }

    //these 2 functions for full screen mode
    private void hideSystemUI(View decorView) {
        decorView.setSystemUiVisibility(
                // Set the content to appear under the system bars so that the content
                // doesn't resize when the system bars hide and show.
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        // Hide the nav bar and status bar
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        // Bars reappear only temporarily on swipe and hide again.
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * LAYOUT_STABLE is kept so the content doesn't jump when the bars come back.
     */
    private void showSystemUI(View decorView) {
        decorView.setSystemUiVisibility(
                // Back to origin
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }
}
