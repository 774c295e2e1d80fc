/*
 * Checks the Settings tab of MainActivity. setUp starts the app through Screens.startMain and
 * selects the tab with open, which returns the SettingsFragment's view. The check-box and
 * dark-theme tests build a second MainActivity to see what a later start reads back; the theme
 * test builds it from the intent the finishing activity started. The popup-size test goes on to
 * play a video, runs BasicYTPlayerService by hand from the recorded start, and measures the player
 * view the service added to the window manager.
 */
package com.dalrelin.playervd.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.color.ColorChooserDialog;
import com.dalrelin.playervd.R;
import com.dalrelin.playervd.TestSupport;
import com.dalrelin.playervd.ui.activity.MainActivity;
import com.dalrelin.playervd.ui.fragment.SettingsFragment;
import com.dalrelin.playervd.youtube.BasicYTPlayerService;
import com.jaltator.youtubeplayer_core.player.YouTubePlayerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The Settings tab: check boxes kept for the next start, dark theme, colour pickers, the popup
 * size the next popup takes, about and feedback.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private MainActivity main;
    /**
     * The SettingsFragment's view inside main, as returned by open.
     */
    private View settings;

    @Before
    public void setUp() throws Exception {
        main = Screens.startMain();
        settings = open(main);
    }

    @Test
    public void checkBoxesAreReadBackOnTheNextStart() {
        final CheckBox wifiOnly = settings.findViewById(R.id.wifiOnlyCheckbox);
        final CheckBox autoPlay = settings.findViewById(R.id.autoPlayCheckBox);
        // These are the defaults on a fresh start: wifi-only off and auto play on.
        assertFalse(wifiOnly.isChecked());
        assertTrue(autoPlay.isChecked());
        wifiOnly.performClick();
        autoPlay.performClick();

        // A second MainActivity built after the clicks must show both boxes flipped, so its values
        // come from what the clicks stored and not from the first activity's views.
        final View next = open(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertTrue(((CheckBox) next.findViewById(R.id.wifiOnlyCheckbox)).isChecked());
        assertFalse(((CheckBox) next.findViewById(R.id.autoPlayCheckBox)).isChecked());
    }

    @Test
    public void darkThemeRestartsDarkOnTheSettingsTab() {
        settings.findViewById(R.id.darkThemeCheckBox).performClick();
        TestSupport.idle();
        // Ticking dark theme finishes the running activity rather than restyling it in place.
        assertTrue(main.isFinishing());

        // Building from the intent main started lets the test check that the restart lands on the
        // Settings tab, index Screens.SETTINGS.
        final MainActivity dark = Robolectric.buildActivity(MainActivity.class, Screens.startedActivity()).setup().get();
        TestSupport.idle();
        assertEquals(dark.getString(R.string.theme_dark), dark.getATEKey());
        // The toolbar takes the dark theme's primary colour.
        assertEquals(ContextCompat.getColor(dark, R.color.colorPrimaryDarkTheme),
                ((ColorDrawable) dark.findViewById(R.id.toolbar).getBackground()).getColor());
        assertEquals(Screens.SETTINGS, ((TabLayout) dark.findViewById(R.id.tabs)).getSelectedTabPosition());
        assertTrue(((CheckBox) dark.getSupportFragmentManager().findFragmentByTag(SettingsFragment.TAG).getView()
                .findViewById(R.id.darkThemeCheckBox)).isChecked());
    }

    @Test
    public void colourPickersOpenTheColourChooser() {
        settings.findViewById(R.id.settingsPrimaryColor).performClick();
        TestSupport.idle();
        // getTitle returns a string resource id, so it is compared as an int with the expected
        // resource.
        assertEquals(R.string.dialog_title_pick_primary_color,
                ColorChooserDialog.findVisible(main, ColorChooserDialog.TAG_PRIMARY).getTitle());
        settings.findViewById(R.id.settingsAcentColor).performClick();
        TestSupport.idle();
        final ColorChooserDialog accent = ColorChooserDialog.findVisible(main, ColorChooserDialog.TAG_ACCENT);
        assertEquals(R.string.dialog_title_pick_accent_color, accent.getTitle());
        // The accent picker opens the same chooser class, found under its own tag and in accent
        // mode.
        assertTrue(accent.isAccentMode());
    }

    @Test
    public void theNextPopupTakesTheChosenSize() {
        settings.findViewById(R.id.settingsPopupPlayerSize).performClick();
        final MaterialDialog sizes = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The size dialog lists four sizes with index 2, Big, selected by default; the test then
        // picks Small, index 0.
        assertEquals("[Small, Medium, Big, Maximum] 2", sizes.getItems() + " " + sizes.getSelectedIndex());
        sizes.setSelectedIndex(0);
        assertEquals("The new size applies the next time the popup player opens",
                Screens.toastAfter(() -> sizes.getActionButton(DialogAction.POSITIVE).performClick()));

        Screens.tab(main, 0);
        Screens.pick(Screens.popular(main), 0, R.id.playNow);
        // Robolectric only records startService, so the service is built and started from the
        // recorded intent by hand, with flags 0 and start id 1.
        Robolectric.buildService(BasicYTPlayerService.class, Screens.startedService()).create().startCommand(0, 1);
        final WindowManager windows = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        final Point screen = new Point();
        windows.getDefaultDisplay().getSize(screen);
        int width = 0;
        // This scans the views added to the window; width stays 0 when no YouTubePlayerView is
        // among them, which then fails the check.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            if (view instanceof YouTubePlayerView) width = view.getLayoutParams().width;
        }
        // Small is 40% of the shorter screen side; a 480 by 800 screen gives (int) (480 * 0.4f) =
        // 192.
        assertEquals((int) (Math.min(screen.x, screen.y) * 0.4f), width);
    }

    @Test
    public void aboutShowsItsDialogAndFeedbackWritesAnEmail() {
        settings.findViewById(R.id.settingsAboutUs).performClick();
        final Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertEquals(main.getString(R.string.dialog_message_about_us),
                ((TextView) about.findViewById(android.R.id.message)).getText().toString());

        // Feedback starts a chooser that wraps an ACTION_SEND email intent, carried in
        // EXTRA_INTENT.
        settings.findViewById(R.id.settingsFeedback).performClick();
        final Intent chooser = Screens.startedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        final Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + " message/rfc822", email.getAction() + " " + email.getType());
        assertArrayEquals(new String[]{"feedback@mail.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    /**
     * Selecting tab Screens.SETTINGS (4) is what adds the SettingsFragment under its tag, so the
     * lookup only works after the tab step.
     */
    private static View open(MainActivity activity) {
        Screens.tab(activity, Screens.SETTINGS);
        return activity.getSupportFragmentManager().findFragmentByTag(SettingsFragment.TAG).getView();
    }
}
