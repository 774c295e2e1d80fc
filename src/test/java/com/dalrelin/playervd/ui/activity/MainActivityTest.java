/*
 * Builds MainActivity on a fresh database and inspects the toolbar, tabs, dialogs and restart
 * intents it produces. Overlay permission stays off in the first test so that the permission
 * prompt shows. The other tests grant it through ShadowSettings so the prompt does not hide the
 * dialog under test. The restart tests take the intent the finishing activity started and build a
 * second MainActivity from it. text and find look into dialog views, and find walks a view tree
 * for the first view of a class.
 */
package com.dalrelin.playervd.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.color.ColorChooserDialog;
import com.dalrelin.playervd.R;
import com.dalrelin.playervd.TestSupport;
import com.dalrelin.playervd.model.AppGeneralSettings;
import com.dalrelin.playervd.ui.fragment.PopularFragment;
import com.dalrelin.playervd.ui.fragment.SettingsFragment;
import com.dalrelin.playervd.util.AppPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher screen: its tabs and toolbar, the overlay prompt, the theme, the rating prompt and a
 * colour pick from the Settings tab.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.useYouTubeStandIn();
        TestSupport.resetDatabase();
    }

    @Test
    public void startShowsToolbarTabsPopularAndAsksForOverlayPermission() {
        // The controller is kept so the test can pause and resume the same activity later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The toolbar shows a logo and no title text, and the search item stays visible.
        assertEquals("", toolbar.getTitle());
        assertNotNull(toolbar.getLogo());
        assertTrue(toolbar.getMenu().findItem(R.id.search).isVisible());

        TabLayout tabs = activity.findViewById(R.id.tabs);
        // Tab titles come from each tab's custom view, each followed by a "|", so five tabs give
        // one string with a trailing bar.
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.append(((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tabtext)).getText()).append('|');
        }
        assertEquals("Popular|Categories|Genres|My Account|Settings|", titles.toString());
        assertEquals(0, tabs.getSelectedTabPosition());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(PopularFragment.TAG).isVisible());
        // Only the selected tab's fragment is added at start, so no SettingsFragment exists yet.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(SettingsFragment.TAG));

        // With overlay permission off, the start shows the permission prompt as the latest dialog.
        AlertDialog overlay = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(overlay.isShowing());
        assertEquals(activity.getString(R.string.dialog_title_overlay_permission), text(overlay, android.support.v7.appcompat.R.id.alertTitle));
        overlay.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        // Positive opens the overlay settings for this package, started for a result.
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());

        // Pausing and resuming with the permission still off shows a new prompt, not the first one
        // again.
        controller.pause().resume();
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(overlay, again);
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        // Declining the prompt finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noOverlayPromptWhenAllowedAndDarkThemeFromSettings() {
        ShadowSettings.setCanDrawOverlays(true);
        // Dark theme is stored before the start, so the first build already picks it up.
        new AppPreference(RuntimeEnvironment.getApplication()).setGeneralSettings(new AppGeneralSettings().setDarkTheme(true)).commit();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // No dialog is shown at all: no overlay prompt, and no rating prompt on a first start.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(activity.getString(R.string.theme_dark), activity.getATEKey());
        // Both the ATE key and the activity's theme resource switch to dark.
        assertEquals(R.style.AppThemeDark, (int) shadowOf(activity).callGetThemeResId());
        assertEquals(activity.getResources().getColor(R.color.colorPrimaryDarkTheme),
                ((ColorDrawable) activity.findViewById(R.id.toolbar).getBackground()).getColor());
    }

    @Test
    public void ratingPromptOnSecondStartAndFeedbackOnLowRating() {
        ShadowSettings.setCanDrawOverlays(true);
        Robolectric.buildActivity(MainActivity.class).setup();
        // The first start of a fresh install shows no rating prompt.
        assertNull(ShadowDialog.getLatestDialog());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The second start shows it.
        AlertDialog rating = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.rate_dialog_title), text(rating, android.support.v7.appcompat.R.id.alertTitle));
        find(rating.getWindow().getDecorView(), RatingBar.class).setRating(2);
        // A rating of 2 leads to a feedback dialog rather than closing, which the checks below
        // expect.
        rating.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();

        AlertDialog feedback = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(rating, feedback);
        assertTrue(feedback.isShowing());
        assertEquals(activity.getString(R.string.rate_dialog_feedback_text), text(feedback, android.R.id.message));
        // Without the mail app the tap does nothing.
        shadowOf(activity.getApplication()).checkActivities(true);
        feedback.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        // No activity is recorded as started by the tap.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void colourPickRestartsWithTheColourOnTheSameTab() {
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // Tab 4 is Settings, the only tab that holds the colour pickers.
        tabs.getTabAt(4).select();
        TestSupport.idle();
        activity.findViewById(R.id.settingsPrimaryColor).performClick();
        TestSupport.idle();

        // The chooser is a fragment under TAG_PRIMARY, and its dialog is a MaterialDialog.
        ColorChooserDialog chooser = (ColorChooserDialog) activity.getSupportFragmentManager().findFragmentByTag(ColorChooserDialog.TAG_PRIMARY);
        MaterialDialog dialog = (MaterialDialog) chooser.getDialog();
        GridView grid = find(dialog.getWindow().getDecorView(), GridView.class);
        // Clicking cell 3 then cell 2 takes the chooser from a main colour to one of its shades;
        // the second getView reads the grid after the first click.
        grid.getAdapter().getView(3, null, grid).performClick();
        View shade = grid.getAdapter().getView(2, null, grid);
        shade.performClick();
        // The cell's tag holds an index and the colour split by ":", so a tag "2:123" gives 123.
        int colour = Integer.parseInt(((String) shade.getTag()).split(":")[1]);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        TestSupport.idle();

        // Confirming the colour finishes the activity, and the intent it started is used to build
        // the next one.
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals(colour, ((ColorDrawable) restarted.findViewById(R.id.toolbar).getBackground()).getColor());
        assertEquals(4, ((TabLayout) restarted.findViewById(R.id.tabs)).getSelectedTabPosition());
        // The restart opens on Settings without adding the Popular fragment, so the tab came from
        // the intent and not from the default start.
        assertTrue(restarted.getSupportFragmentManager().findFragmentByTag(SettingsFragment.TAG).isVisible());
        assertNull(restarted.getSupportFragmentManager().findFragmentByTag(PopularFragment.TAG));
    }

    /**
     * This reads a TextView inside the dialog by id and fails with a cast or null error if that
     * view is missing.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return (T) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
