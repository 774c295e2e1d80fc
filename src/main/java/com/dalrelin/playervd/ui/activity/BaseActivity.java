/*
 * Base for the app's activities: before the activity is created it registers a light and a dark
 * App Theme Engine configuration, then picks one of them through getATEKey from the dark-theme
 * setting in AppPreference. It also gives subclasses helpers that install the layout's toolbar as
 * the action bar and make its navigation button act as back. setupToolbar must run after
 * setContentView and before either setupBackButton.
 */
package com.dalrelin.playervd.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.afollestad.appthemeengine.ATE;
import com.afollestad.appthemeengine.ATEActivity;
import com.dalrelin.playervd.R;
import com.dalrelin.playervd.util.AppPreference;

public abstract class BaseActivity extends ATEActivity {
    /**
     * Version passed to isConfigured. Each theme config is written only when ATE doesn't report it
     * as configured for this number, so raising it makes both configs commit again.
     */
    private static final int ATE_CONFIG_VERSION = 1;

    private Toolbar toolbar;
    private boolean isDarkTheme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (!ATE.config(this, getString(R.string.theme_light)).isConfigured(ATE_CONFIG_VERSION)) {
            ATE.config(this, getString(R.string.theme_light)).activityTheme(R.style.AppThemeLight)
                    .primaryColorRes(R.color.colorPrimary)
                    .accentColorRes(R.color.colorAccent)
                    .coloredNavigationBar(false)
                    .coloredStatusBar(true)
                    .autoGeneratePrimaryDark(true)
                    .commit();
        }

        if (!ATE.config(this, getString(R.string.theme_dark)).isConfigured(ATE_CONFIG_VERSION)) {
            ATE.config(this, getString(R.string.theme_dark)).activityTheme(R.style.AppThemeDark)
                    .primaryColorRes(R.color.colorPrimaryDarkTheme)
                    .accentColorRes(R.color.colorAccentDarkTheme)
                    .coloredNavigationBar(false)
                    .autoGeneratePrimaryDark(true)
                    .coloredStatusBar(true)
                    .commit();
        }

        // Read before super.onCreate so getATEKey already returns the chosen theme when the base
        // class applies its theme.
        this.isDarkTheme = new AppPreference(getApplicationContext()).getGeneralSettings().isDarkTheme();
        super.onCreate(savedInstanceState);
    }

    @Override
    public final String getATEKey() {
        return getString(isDarkTheme ? R.string.theme_dark : R.string.theme_light);
    }

    void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    void setupBackButton() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The navigation click calls onBackPressed, so the toolbar arrow behaves like the system
        // back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    void setupBackButton(int navigationIconRes) {
        setupBackButton();
        toolbar.setNavigationIcon(navigationIconRes);
    }
}
