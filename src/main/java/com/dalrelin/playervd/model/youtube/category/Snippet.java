package com.dalrelin.playervd.model.youtube.category;

import android.support.annotation.DrawableRes;

/**
 * Title of a category or genre, with the bundled drawable shown as its thumbnail.
 */
public class Snippet {

    private String title;

    @DrawableRes
    private int customThumbResId;

    public String getTitle() {
        return title;
    }

    public Snippet withTitle(String title) {
        this.title = title;
        return this;
    }

    public int getCustomThumbResId() {
        return customThumbResId;
    }

    public Snippet setCustomThumbResId(@DrawableRes int customThumbResId) {
        this.customThumbResId = customThumbResId;
        return this;
    }
}
