// A small stand-in for the theme engine's Config, not the real library. Each key's settings live
// in SharedPreferences of their own and are read back by the static getters and by ATEActivity.
package com.afollestad.appthemeengine;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;

/**
 * Setters chain and are saved by commit(). A commit records the key as configured at the version
 * that isConfigured was last asked about for that key.
 */
public final class Config {
    private static final String ACTIVITY_THEME = "activity_theme";
    private static final String PRIMARY_COLOR = "primary_color";
    private static final String ACCENT_COLOR = "accent_color";
    private static final String COLORED_STATUS_BAR = "colored_status_bar";
    private static final String COLORED_NAVIGATION_BAR = "colored_navigation_bar";
    private static final String AUTO_GENERATE_PRIMARY_DARK = "auto_generate_primary_dark";
    private static final String ASKED_VERSION = "asked_version";
    private static final String CONFIGURED_VERSION = "configured_version";
    private static final String CHANGES = "changes";

    private final Context context;
    private final SharedPreferences prefs;
    private final SharedPreferences.Editor editor;

    Config(Context context, String key) {
        this.context = context;
        this.prefs = prefs(context, key);
        this.editor = prefs.edit();
    }

    private static SharedPreferences prefs(Context context, String key) {
        return context.getSharedPreferences("ate_" + key, Context.MODE_PRIVATE);
    }

    /**
     * Whether a commit has been made for this key at this version. The version is remembered, so
     * the commit that follows a false answer records it.
     */
    public boolean isConfigured(int version) {
        prefs.edit().putInt(ASKED_VERSION, version).apply();
        return prefs.getInt(CONFIGURED_VERSION, -1) == version;
    }

    public Config activityTheme(int themeRes) {
        editor.putInt(ACTIVITY_THEME, themeRes);
        return this;
    }

    public Config primaryColor(int color) {
        editor.putInt(PRIMARY_COLOR, color);
        return this;
    }

    public Config primaryColorRes(int colorRes) {
        return primaryColor(ContextCompat.getColor(context, colorRes));
    }

    public Config accentColor(int color) {
        editor.putInt(ACCENT_COLOR, color);
        return this;
    }

    public Config accentColorRes(int colorRes) {
        return accentColor(ContextCompat.getColor(context, colorRes));
    }

    public Config coloredStatusBar(boolean colored) {
        editor.putBoolean(COLORED_STATUS_BAR, colored);
        return this;
    }

    public Config coloredNavigationBar(boolean colored) {
        editor.putBoolean(COLORED_NAVIGATION_BAR, colored);
        return this;
    }

    /** The status bar then gets a darker shade of the primary colour. */
    public Config autoGeneratePrimaryDark(boolean autoGenerate) {
        editor.putBoolean(AUTO_GENERATE_PRIMARY_DARK, autoGenerate);
        return this;
    }

    public void commit() {
        editor.putInt(CONFIGURED_VERSION, prefs.getInt(ASKED_VERSION, 0)).commit();
    }

    /**
     * Activities of this key that already exist recreate themselves when they resume.
     */
    public static void markChanged(Context context, String key) {
        SharedPreferences prefs = prefs(context, key);
        prefs.edit().putInt(CHANGES, prefs.getInt(CHANGES, 0) + 1).commit();
    }

    public static int primaryColor(Context context, String key) {
        return prefs(context, key).getInt(PRIMARY_COLOR, Color.BLACK);
    }

    public static int accentColor(Context context, String key) {
        return prefs(context, key).getInt(ACCENT_COLOR, Color.BLACK);
    }

    public static boolean coloredStatusBar(Context context, String key) {
        return prefs(context, key).getBoolean(COLORED_STATUS_BAR, false);
    }

    static boolean coloredNavigationBar(Context context, String key) {
        return prefs(context, key).getBoolean(COLORED_NAVIGATION_BAR, false);
    }

    static boolean autoGeneratePrimaryDark(Context context, String key) {
        return prefs(context, key).getBoolean(AUTO_GENERATE_PRIMARY_DARK, false);
    }

    /** 0 while no theme is set. */
    static int activityTheme(Context context, String key) {
        return prefs(context, key).getInt(ACTIVITY_THEME, 0);
    }

    /** How often markChanged ran for the key. */
    static int changes(Context context, String key) {
        return prefs(context, key).getInt(CHANGES, 0);
    }
}
