package com.dalrelin.playervd.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalrelin.playervd.model.AppGeneralSettings;
import com.google.gson.Gson;

/**
 * The app's SharedPreferences. The setters return the editor holding the change, so the caller
 * decides between apply() and commit(); nothing is stored until one of them is called.
 */
public class AppPreference {

    /**
     * File and key names are persisted; renaming one loses the stored value.
     */
    private static final String PREFERENCE_NAME = "app_preference";
    private static final String KEY_GENERAL_SETTINGS = "general_settings";
    private static final String KEY_ACTIVE_FEED_ID = "active_feed_id";

    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    public AppPreference(Context context) {
        preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The stored settings as Gson JSON, or the defaults when none were saved.
     */
    public AppGeneralSettings getGeneralSettings() {
        final String json = preferences.getString(KEY_GENERAL_SETTINGS, null);
        return json == null ? new AppGeneralSettings() : gson.fromJson(json, AppGeneralSettings.class);
    }

    public SharedPreferences.Editor setGeneralSettings(AppGeneralSettings settings) {
        return preferences.edit().putString(KEY_GENERAL_SETTINGS, gson.toJson(settings));
    }

    /**
     * The video_feed _id of the queue item being played, or -1 when there is none.
     */
    public long getActiveFeedId() {
        return preferences.getLong(KEY_ACTIVE_FEED_ID, -1);
    }

    public SharedPreferences.Editor setActiveFeedId(long activeFeedId) {
        return preferences.edit().putLong(KEY_ACTIVE_FEED_ID, activeFeedId);
    }
}
