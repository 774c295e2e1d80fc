package com.dalrelin.playervd.util;

import com.dalrelin.playervd.model.AppGeneralSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/**
 * The settings screen's changes survive a save and a reload.
 */
@RunWith(RobolectricTestRunner.class)
public class AppPreferenceTest {

    @Test
    public void savedSettingsAreReadBackByAFreshPreference() {
        final AppPreference preference = new AppPreference(RuntimeEnvironment.getApplication());
        assertEquals("false 2 false true -1", describe(preference.getGeneralSettings()));
        assertEquals(-1, preference.getActiveFeedId());

        final AppGeneralSettings settings = preference.getGeneralSettings();
        settings.setWifiOnlyPlay(true);
        settings.setPopupPlayerSizeSelectedIndex(0);
        settings.setDarkTheme(true).setAutoPlay(false).setPlaybackQuality(22);
        preference.setGeneralSettings(settings).apply();
        preference.setActiveFeedId(7).commit();

        final AppPreference reloaded = new AppPreference(RuntimeEnvironment.getApplication());
        assertEquals("true 0 true false 22", describe(reloaded.getGeneralSettings()));
        assertEquals(7, reloaded.getActiveFeedId());
    }

    private static String describe(AppGeneralSettings settings) {
        return settings.isWifiOnlyPlay() + " " + settings.getPopupPlayerSizeSelectedIndex() + " "
                + settings.isDarkTheme() + " " + settings.isAutoPlay() + " " + settings.getPlaybackQuality();
    }
}
