/*
 * Loads the general settings from AppPreference in onStart and keeps them in memory. Checkbox
 * handlers change one field and then save. onStart must run before any click handler, because
 * appPreference and appGeneralSettings are assigned only there. A popup player size choice stays
 * in memory until saveSettings is called. The dark theme toggle also asks the view to rebuild its
 * UI.
 */
package com.dalrelin.playervd.ui.presenter;

import android.content.Context;

import com.dalrelin.playervd.model.AppGeneralSettings;
import com.dalrelin.playervd.ui.contract.SettingsContract;
import com.dalrelin.playervd.util.AppPreference;

public class SettingsPresenter implements SettingsContract.Presenter {
    /**
     * In-memory settings that the handlers change and saveSettings writes back.
     */
    private AppGeneralSettings appGeneralSettings;
    private AppPreference appPreference;
    private SettingsContract.View view;
    private final Context context;

    public SettingsPresenter(Context context, SettingsContract.View view) {
        this.view = view;
        this.context = context;
    }

    @Override
    public void onStart() {
        // Once the view is gone this returns before loading, so both preference fields stay
        // unassigned.
        if (view == null) return;
        appPreference = new AppPreference(context);
        appGeneralSettings = appPreference.getGeneralSettings();
        view.loadData(appGeneralSettings);
    }

    @Override
    public void onDestroy() {
        view = null;
    }

    @Override
    public void onClickWifiOnlyCheckBox(boolean checked) {
        appGeneralSettings.setWifiOnlyPlay(checked);
        saveSettings();
    }

    @Override
    public void onClickPopupPlayerSize() {
        if (view != null) {
            view.showPlayerSizeList(appGeneralSettings);
        }
    }

    @Override
    public void setPopupPlayerSize(int selectedValueIndex) {
        // Only updates memory. The choice is not persisted until saveSettings runs.
        appGeneralSettings.setPopupPlayerSizeSelectedIndex(selectedValueIndex);
    }

    @Override
    public void saveSettings() {
        // Each checkbox handler calls this right after changing its field, so those toggles are
        // stored at once.
        appPreference.setGeneralSettings(appGeneralSettings).apply();
    }

    @Override
    public void onClickFeedbackButton() {
        if (view != null) {
            view.showEmailApp();
        }
    }

    @Override
    public void onClickAboutUs() {
        if (view != null) {
            view.showAboutUsDialog();
        }
    }

    @Override
    public void onClickPrimaryColor() {
        if (view != null) {
            view.showPrimaryColorPicker();
        }
    }

    @Override
    public void onClickAccentColor() {
        if (view != null) {
            view.showAccentColorPicker();
        }
    }

    @Override
    public void onClickAutoPlayCheckBox(boolean checked) {
        appGeneralSettings.setAutoPlay(checked);
        saveSettings();
    }

    @Override
    public void onClickDarkThemeCheckBox(boolean checked) {
        appGeneralSettings.setDarkTheme(checked);
        // Saving comes first, so the new theme value is stored before the view recreates its UI.
        saveSettings();
        if (view != null) {
            view.recreateUI();
        }
    }
}
