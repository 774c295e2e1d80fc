/*
 * Declares the two sides of the settings screen: a presenter that receives user actions (checkbox
 * toggles, colour and player-size choices, about and feedback clicks) plus a save call, and a view
 * that displays an AppGeneralSettings object, shows pickers, dialogs and an email app, and can
 * rebuild its UI.
 */
package com.dalrelin.playervd.ui.contract;

import com.dalrelin.playervd.model.AppGeneralSettings;

public interface SettingsContract {
    interface Presenter extends BaseContract.BasePresenter {
        void saveSettings();

        void setPopupPlayerSize(int selectedIndex);


        void onClickAboutUs();


        void onClickFeedbackButton();


        void onClickAutoPlayCheckBox(boolean autoPlayState);


        void onClickDarkThemeCheckBox(boolean darkThemeState);


        void onClickWifiOnlyCheckBox(boolean wifiOnlyState);


        void onClickAccentColor();


        void onClickPrimaryColor();


        void onClickPopupPlayerSize();
    }

    interface View extends BaseContract.BaseView {
        void loadData(AppGeneralSettings data);

        void recreateUI();

        void showAccentColorPicker();

        void showPrimaryColorPicker();

        void showAboutUsDialog();

        void showPlayerSizeList(AppGeneralSettings settings);

        void showEmailApp();
    }
}
