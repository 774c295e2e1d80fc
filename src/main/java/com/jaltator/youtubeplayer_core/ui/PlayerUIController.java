package com.jaltator.youtubeplayer_core.ui;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.PopupMenu;

/**
 * The controls shown over a YouTubePlayerView.
 */
public interface PlayerUIController {

    /**
     * Shows or hides all the controls.
     */
    void showUI(boolean show);

    /**
     * Shows or hides the button that opens {@link #getMenu()}.
     */
    void showMenuButton(boolean show);

    /**
     * Adds a view to the top bar of the controls, before the menu button.
     */
    void addView(@NonNull View view);

    /**
     * The menu that the menu button opens.
     */
    @NonNull
    PopupMenu getMenu();

    void setVideoTitle(@NonNull String videoTitle);

    /**
     * Shows custom action 1 with this icon; a click runs clickListener.
     */
    void setCustomAction1(@NonNull Drawable icon, @Nullable View.OnClickListener clickListener);

    void showCustomAction1(boolean show);
}
