/*
 * Hosts the app's five-tab home screen. A TabLayout switches among five fragments that share one
 * container and are hidden and shown rather than replaced. The screen also has a search box, theme
 * color pickers, a rating prompt and an overlay-permission gate. The active tab lives in a
 * MainActivityState, holding a fragment tag and a position. showFragment updates it,
 * onSaveInstanceState saves it, and restartActivity passes it to the next instance through the
 * launch intent, so setupTabs can bring the same tab back. Theme changes are committed to the
 * theme engine and applied by restarting the activity with a fade.
 */
package com.dalrelin.playervd.ui.activity;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import angtrim.com.fivestarslibrary.FiveStarsDialog;
import angtrim.com.fivestarslibrary.NegativeReviewListener;

import com.afollestad.appthemeengine.ATE;
import com.afollestad.appthemeengine.Config;
import com.afollestad.materialdialogs.color.ColorChooserDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.dalrelin.playervd.R;
import com.dalrelin.playervd.model.MainActivityState;
import com.dalrelin.playervd.model.youtube.category.CategoryItem;
import com.dalrelin.playervd.net.NetworkUtil;
import com.dalrelin.playervd.ui.fragment.CategoryFragment;
import com.dalrelin.playervd.ui.fragment.GenresListFragment;
import com.dalrelin.playervd.ui.fragment.MyAccountFragment;
import com.dalrelin.playervd.ui.fragment.PopularFragment;
import com.dalrelin.playervd.ui.fragment.SettingsFragment;
import com.dalrelin.playervd.youtube.BasicYTPlayerService;

/**
 * Implements the listener interface of each hosted fragment, plus the tab, color-chooser and
 * SearchView callbacks. The fragments call back into this activity for navigation, color pickers
 * and restarts.
 */
public class MainActivity extends BaseActivity implements PopularFragment.OnListFragmentInteractionListener,
        TabLayout.OnTabSelectedListener,GenresListFragment.OnFragmentInteractionListener,
        MyAccountFragment.OnFragmentInteractionListener,CategoryFragment.OnListFragmentInteractionListener,
        SettingsFragment.OnFragmentInteractionListener,
        ColorChooserDialog.ColorCallback,android.support.v7.widget.SearchView.OnQueryTextListener{
    /**
     * Tab positions, in the order setupTabs adds the tabs. getTabView, onTabSelected and the
     * restore switch in setupTabs all map these numbers to the same fragments, so all three must
     * change together.
     */
    private final static int TAB_POPULAR = 0;
    private final static int TAB_CATEGORIES = 1;
    private final static int TAB_GENRES = 2;
    private final static int TAB_MY_ACCOUNT = 3;
    private final static int TAB_SETTINGS = 4;
    private static final int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 101;
    /**
     * setupTabs builds tabs for indices TAB_START_INDEX up to MAX_TABS - 1, that is 0 through 4,
     * one per tab constant above.
     */
    private final static int MAX_TABS = 5;
    private final static int TAB_START_INDEX = 0;
    /**
     * Key under which the MainActivityState travels, both as the restart intent extra and in the
     * saved instance state bundle.
     */
    private static final String ARG_ACTIVITY_STATE = "arg_activity_state";
    /**
     * Holds the active fragment tag and tab position; it is null until setupTabs assigns it, and
     * each showFragment call reads it and then overwrites it.
     */
    private MainActivityState mainActivityState;
    /**
     * Kept so repeated resumes do not stack a second dialog, and so onDestroy can dismiss it.
     */
    private AlertDialog overlayPermissionDialog;
    /**
     * setupTabs looks up each of these by tag first, so a recreated activity reuses the instances
     * the FragmentManager restored instead of adding second copies.
     */
    private Fragment settingsFragment;
    private Fragment popularFragment;
    private Fragment genresListFragment;
    private Fragment myAccountFragment;
    private Fragment categoryFragment;
    /**
     * Set only by restartActivity, so finish can tell a theme restart from an ordinary exit.
     */
    private boolean isRecreating = false;
    /**
     * Held so a finished search can collapse the expanded SearchView.
     */
    private MenuItem searchViewMenuItem;
    /**
     * Replaced with a new instance on every ad-gated search submit.
     */
    private InterstitialAd mInterstitialAd;


    /**
     * Plain launch; with no state extra, setupTabs opens the popular tab.
     */
    public static Intent getNewActivityIntent(Context context) {
        return new Intent(context, MainActivity.class);
    }

    /**
     * setupTabs reads this extra only when there is no saved instance state. It selects the stored
     * position and shows that fragment; for example, position 2 reopens the genres list.
     */
    public static Intent getNewActivityIntent(Context context, MainActivityState parcelable) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(ARG_ACTIVITY_STATE, parcelable);
        return intent;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        setupToolbar();

        // Must follow setContentView, because it looks up the tab strip and fragment container,
        // and it creates mainActivityState, which showFragment and onSaveInstanceState depend on.
        setupTabs(savedInstanceState);

        // The empty title leaves only the logo icon in the toolbar.
        getSupportActionBar().setTitle("");
        getSupportActionBar().setIcon(R.drawable.topbar_logo);

        // Called on every create; whether the prompt actually appears is left to the library
        // through showAfter(2).
        showRatingDialog();

    }
    /**
     * Configures the library's rating prompt with an upper bound of 3, without force mode. When
     * the library reports a negative review, showFeedbackDialog opens a follow-up asking for
     * feedback.
     */
    private void showRatingDialog() {
            new FiveStarsDialog(this, "https://play.google.com/store/apps/details?id=com.dalrelin.playervd").
                setRateText(getString(R.string.rate_dialog_message)).
                setTitle(getString(R.string.rate_dialog_title)).
                setForceMode(false).
                setUpperBound(3).
                setNegativeReviewListener(new NegativeReviewListener() {
                    @Override public void onNegativeReview(int stars) {
                        showFeedbackDialog();
                    }})
                .showAfter(2);

    }
    /**
     * Builds a non-cancelable dialog that offers to compose a feedback message. Any exception
     * thrown while building or showing it is caught and dropped, so the dialog cannot crash the
     * activity.
     */
    private void showFeedbackDialog()
    {
            try{
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                builder.setTitle(getString(R.string.rate_dialog_title));
                builder.setMessage(getString(R.string.rate_dialog_feedback_text));

                builder.setPositiveButton(R.string.dialog_button_open_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //start send email activity
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i .setType("plain/text");
                        // This targets one app's compose component explicitly. If that app is
                        // absent, the tap does nothing.
                        i.setClassName("com.google.android.gm","com.google.android.gm.ComposeActivityGmail");
                        String[] email=new String[]{"feedback@mail.example"};
                        // The recipient and subject are prefilled through the standard EXTRA_EMAIL
                        // and EXTRA_SUBJECT extras.
                        i.putExtra(Intent.EXTRA_EMAIL  ,email );
                        i.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
                        try {
                            startActivity(i);
                        } catch (ActivityNotFoundException e) {
                        }

                    }
                });


                // Because the dialog cannot be cancelled, this button and the positive one are the
                // only ways to close it.
                builder.setNegativeButton(R.string.dialog_button_exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.create().show();
            }catch (Exception e)
            {

            }
    }
    /**
     * Dismisses a still-showing overlay dialog before the window goes away; a dialog left showing
     * past onDestroy is reported as a leaked window.
     */
    @Override
    public void onDestroy() {
        if (overlayPermissionDialog != null && overlayPermissionDialog.isShowing()) {
            overlayPermissionDialog.dismiss();
            overlayPermissionDialog = null;
        }
        super.onDestroy();
    }

    /**
     * dialog.getTitle() returns the title resource the chooser was built with, which identifies
     * the sender: showPrimaryColorPicker and showAccentColorPicker use different titles. The color
     * is committed under this activity's ATE key, then restartActivity rebuilds the UI so it takes
     * effect.
     */
    @Override
    public void onColorSelection(@NonNull ColorChooserDialog dialog, @ColorInt int selectedColor) {
        Config config = ATE.config(this, getATEKey());
        switch (dialog.getTitle()) {
            case R.string.dialog_title_pick_primary_color:
                config.primaryColor(selectedColor);
                break;
            case R.string.dialog_title_pick_accent_color:
                config.accentColor(selectedColor);
                break;
        }
        // Any other title reaches this commit with nothing changed, and the activity still
        // restarts.
        config.commit();
        restartActivity();
    }

    @Override
    public void onColorChooserDismissed(@NonNull ColorChooserDialog dialog) {

    }

    /**
     * The fade plays only when restartActivity called finish, so the outgoing and incoming copies
     * cross-fade; the flag is cleared afterwards.
     */
    @Override
    public void finish() {
        super.finish();

        if (isRecreating) {
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }

        isRecreating = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checking on every resume re-prompts each time the user comes back, including from the
        // overlay settings screen, until the permission is granted.
        verifyPermissions();
    }

    /**
     * Returns true so the menu is shown. The search item in menu_main must carry a support
     * SearchView as its action view; it is cast directly and given this activity as its query
     * listener.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        super.onCreateOptionsMenu(menu);
        searchViewMenuItem = menu.findItem(R.id.search);
        android.support.v7.widget.SearchView searchView =
                (android.support.v7.widget.SearchView) MenuItemCompat.getActionView(searchViewMenuItem);
        searchView.setOnQueryTextListener(this);
        return true;
    }

    private void verifyPermissions() {
        // The overlay permission check applies from API 23 (M) on; on older versions nothing is
        // checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                showRequestOverlayPermissionDialog();
            }
        }
    }

    /**
     * Shows a dialog only when none is already showing, because onResume calls this repeatedly.
     * The dialog cannot be cancelled: the positive button opens the system overlay settings for
     * this package, and the negative button finishes the activity.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void showRequestOverlayPermissionDialog() {
        if (overlayPermissionDialog == null || !overlayPermissionDialog.isShowing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setTitle(R.string.dialog_title_overlay_permission);
            // The message is the app name and the permission description, joined by a space.
            builder.setMessage(String.format("%s %s", getString(R.string.app_name), getString(R.string.dialog_desc_overlay_permission)));

            builder.setPositiveButton(R.string.dialog_button_open_settings, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName()));

                    // When the settings screen closes, onResume runs verifyPermissions again.
                    startActivityForResult(intent, ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
                }
            });

            builder.setNegativeButton(R.string.dialog_button_exit, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    MainActivity.this.finish();
                }
            });

            overlayPermissionDialog = builder.create();
            overlayPermissionDialog.show();
        }
    }

    /**
     * Hides whichever fragment the current state tag names, then shows the target if it is already
     * added, or adds it to the container under TAG. The old tag must be read before the state is
     * overwritten. For example, on popular (position 0), selecting tab 2 hides the popular
     * fragment, adds the genres list, and stores its tag with position 2.
     */
    private void showFragment(Fragment fragment, String TAG, int position) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // On first launch the tag is empty and there is nothing to hide.
        if (!TextUtils.isEmpty(mainActivityState.getActiveFragmentTag())) {
            Fragment currentFragment = fragmentManager.findFragmentByTag(mainActivityState.getActiveFragmentTag());

            if (currentFragment != null) {
                transaction.hide(currentFragment);
            }
        }

        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.contentContainer, fragment, TAG);
        }

        // The commit runs asynchronously, while the state below is updated at once.
        transaction.commit();

        mainActivityState.setActiveFragmentTag(TAG);
        mainActivityState.setPosition(position);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Lets setupTabs reselect the tab after recreation; the FragmentManager itself restores
        // the fragments along with their hidden or shown state.
        outState.putParcelable(ARG_ACTIVITY_STATE, mainActivityState);
    }

    /**
     * Adds the five custom tabs, resolves the five fragments, then picks the starting tab. On a
     * fresh start the state comes from the intent extra or a new empty state, and the matching
     * fragment is shown explicitly; an empty tag means popular. On recreation the state comes from
     * the bundle, and only the tab strip is reselected.
     */
    private void setupTabs(Bundle savedInstanceState) {
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        for (int i = TAB_START_INDEX; i < MAX_TABS; i++)
        {
            // Adding the first tab makes TabLayout select it, before any listener is attached.
            tabLayout.addTab(tabLayout.newTab().setCustomView(getTabView(i)));

        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A lookup by tag finds fragments restored after recreation; newInstance runs only when
        // none exists.
        popularFragment = fragmentManager.findFragmentByTag(PopularFragment.TAG);
        if (popularFragment == null) {
            popularFragment = PopularFragment.newInstance();
        }
        genresListFragment = fragmentManager.findFragmentByTag(GenresListFragment.TAG);
        if (genresListFragment == null) {
            genresListFragment = GenresListFragment.newInstance();
        }

        categoryFragment = fragmentManager.findFragmentByTag(CategoryFragment.TAG);
        if (categoryFragment == null) {
            categoryFragment = CategoryFragment.newInstance();
        }

        myAccountFragment = fragmentManager.findFragmentByTag(MyAccountFragment.TAG);
        if (myAccountFragment == null) {
            myAccountFragment = MyAccountFragment.newInstance();
        }

        settingsFragment = fragmentManager.findFragmentByTag(SettingsFragment.TAG);
        if (settingsFragment == null) {
            settingsFragment = SettingsFragment.newInstance();
        }



        if (savedInstanceState == null) {
            mainActivityState = getIntent().getParcelableExtra(ARG_ACTIVITY_STATE);

            if (mainActivityState == null) {
                mainActivityState = new MainActivityState();
            }

            // A non-empty tag means a restart passed a state in. For a position outside 0 to 4,
            // getTabAt returns null and no case matches, so nothing is selected or shown.
            if (!TextUtils.isEmpty(mainActivityState.getActiveFragmentTag())) {
                TabLayout.Tab tab = tabLayout.getTabAt(mainActivityState.getPosition());

                if (tab != null) {
                    tab.select();
                }

                // The fragment is shown explicitly because tab.select() ran before the listener
                // was attached, so onTabSelected does not fire for it.
                switch (mainActivityState.getPosition()) {
                    case TAB_POPULAR:
                        showFragment(popularFragment, PopularFragment.TAG, TAB_POPULAR);
                        break;
                    case TAB_CATEGORIES:
                        showFragment(categoryFragment, CategoryFragment.TAG, TAB_CATEGORIES);
                        break;
                    case TAB_GENRES:
                        showFragment(genresListFragment, GenresListFragment.TAG, TAB_GENRES);
                        break;
                    case TAB_MY_ACCOUNT:
                        showFragment(myAccountFragment, MyAccountFragment.TAG, TAB_MY_ACCOUNT);
                        break;
                    case TAB_SETTINGS:
                        showFragment(settingsFragment, SettingsFragment.TAG, TAB_SETTINGS);
                        break;
                }
            } else {
                showFragment(popularFragment, PopularFragment.TAG, TAB_POPULAR);
            }
        } else {
            mainActivityState = savedInstanceState.getParcelable(ARG_ACTIVITY_STATE);

            TabLayout.Tab tab = tabLayout.getTabAt(mainActivityState.getPosition());

            if (tab != null) {
                tab.select();
            }
        }

        // Attached last, so the programmatic selections above do not trigger onTabSelected and a
        // second showFragment.
        tabLayout.addOnTabSelectedListener(this);
    }


    /**
     * Inflates the custom tab layout and fills its icon and label for the position; a position
     * outside the five constants returns the layout unfilled.
     */
    private View getTabView(final int position) {
        View view = View.inflate(this, R.layout.customtab, null);
        ImageView icon = (ImageView) view.findViewById(R.id.tabicon);
        TextView text = (TextView) view.findViewById(R.id.tabtext);

        switch (position) {
            case TAB_POPULAR:
                icon.setImageResource(R.drawable.drawable_popular);
                text.setText(getString(R.string.bottom_nav_popular));
                break;
            case TAB_CATEGORIES:
                icon.setImageResource(R.drawable.drawable_category);
                text.setText(getString(R.string.bottom_nav_categories));
                break;
            case TAB_GENRES:
                icon.setImageResource(R.drawable.drawable_genre);
                text.setText(R.string.bottom_nav_genres);
                break;
            case TAB_MY_ACCOUNT:
                icon.setImageResource(R.drawable.drawable_my_videos);
                text.setText(getString(R.string.bottom_nav_my_account));
                break;
            case TAB_SETTINGS:
                icon.setImageResource(R.drawable.drawable_settings);
                text.setText(R.string.bottom_nav_settings);
                break;
        }
        return view;
    }

    @Override
    public void onListFragmentInteraction(CategoryItem item) {
        // A category click opens CategorisedActivity with the category's id and snippet title.
        startActivity(CategorisedActivity.getNewActivityIntent(this,item.getId(),
                item.getSnippet().getTitle()));
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Maps the tab position to its fragment. Tapping the active tab goes to onTabReselected
     * instead, which does nothing, so showFragment never hides and reshows the same fragment.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        switch (tab.getPosition()) {
            case TAB_POPULAR:
                showFragment(popularFragment, PopularFragment.TAG, TAB_POPULAR);
                break;
            case TAB_CATEGORIES:
                showFragment(categoryFragment, CategoryFragment.TAG, TAB_CATEGORIES);
                break;
            case TAB_GENRES:
                showFragment(genresListFragment, GenresListFragment.TAG, TAB_GENRES);
                break;
            case TAB_MY_ACCOUNT:
                showFragment(myAccountFragment, MyAccountFragment.TAG, TAB_MY_ACCOUNT);
                break;
            case TAB_SETTINGS:
                showFragment(settingsFragment, SettingsFragment.TAG, TAB_SETTINGS);
                break;
        }
    }


    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }




    @Override
    public void showPrimaryColorPicker() {
        // Preselects the current primary color for this ATE key and disallows custom input; the
        // pick returns through onColorSelection, identified by this title.
        new ColorChooserDialog.Builder(this, R.string.dialog_title_pick_primary_color)
                .preselect(Config.primaryColor(this, getATEKey()))
                .allowUserColorInput(false)
                .show();
    }

    @Override
    public void showAccentColorPicker() {
        // Same as the primary picker, but in accent mode and with the accent title, so
        // onColorSelection sets the accent color.
        new ColorChooserDialog.Builder(this, R.string.dialog_title_pick_accent_color)
                .preselect(Config.accentColor(this, getATEKey()))
                .allowUserColorInput(false)
                .accentMode(true)
                .show();
    }

    @Override
    public void updateStatusBarColor(boolean isColored) {
        // The status bar setting takes effect only after the restart below.
        ATE.config(this, getATEKey())
                .coloredStatusBar(isColored)
                .commit();

        this.restartActivity();
    }

    /**
     * Starts a new copy of this activity carrying the current state, so the same tab reopens, then
     * finishes this one. isRecreating is set first so finish plays the fade.
     */
    @Override
    public void restartActivity() {
        isRecreating = true;

        startActivity(MainActivity.getNewActivityIntent(this, mainActivityState));
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        finish();
    }

    /**
     * Blank queries are ignored. With a connection and the player service not running, the search
     * first waits on an interstitial ad; otherwise SearchActivity opens at once and the search
     * view collapses. Returning true marks the submit as handled.
     */
    @Override
    public boolean onQueryTextSubmit(final String query) {
        if(!TextUtils.isEmpty(query)) {
            if (NetworkUtil.isNetworkConnected(MainActivity.this) && !BasicYTPlayerService.isRunning(MainActivity.this)) {
                showAd(query);

            } else {
                startActivity(SearchActivity.getNewActivityIntent(MainActivity.this, query));
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                MenuItemCompat.collapseActionView(searchViewMenuItem);
            }
        }
        return true;
    }
    /**
     * Each path ends in SearchActivity. If the load succeeds, showInterstitial shows the ad and
     * onAdClosed opens search. If the load fails, showInterstitial opens search directly. The
     * listener is set before loadAd, so no callback is missed.
     */
    private void showAd(final String query)
    {
        mInterstitialAd = new InterstitialAd(MainActivity.this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                startActivity(SearchActivity.getNewActivityIntent(MainActivity.this, query));
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                MenuItemCompat.collapseActionView(searchViewMenuItem);

            }

            @Override
            public void onAdLoaded() {

                showInterstitial(query);

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // With no ad loaded, this opens the search screen.
                showInterstitial(query);
            }
        });
        requestNewInterstitial();
    }
    private void requestNewInterstitial() {
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }
    /**
     * The player service is checked again because it may have started while the ad was loading; if
     * it is running, the ad is skipped.
     */
    private void showInterstitial(String query) {
        // Show the ad if it's ready, otherwise go straight to the search results.

        if ( mInterstitialAd.isLoaded() && !BasicYTPlayerService.isRunning(MainActivity.this)) {

            // Search then opens from onAdClosed once the user closes the ad.
            mInterstitialAd.show();
        } else {

            startActivity(SearchActivity.getNewActivityIntent(MainActivity.this, query));
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            MenuItemCompat.collapseActionView(searchViewMenuItem);

        }

    }
    /**
     * Returning false leaves text changes to the SearchView's default handling; searching happens
     * only on submit.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    @Override
    public void onClickGenresItem(CategoryItem item) {

        // Opens GenresActivity, passing the genre's snippet title as both string arguments.
        startActivity(GenresActivity.getNewActivityIntent(this,item.getSnippet().getTitle(),
                item.getSnippet().getTitle()));
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

    }
}
