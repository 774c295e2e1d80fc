/*
 * Screen that shows one category's feed. Callers build its intent with getNewActivityIntent, and
 * onCreate reads the category id and title back from the extras, shows the title in the toolbar
 * and hosts a CategorisedFeedFragment built from both values.
 */
package com.dalrelin.playervd.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalrelin.playervd.R;
import com.dalrelin.playervd.ui.fragment.CategorisedFeedFragment;

public class CategorisedActivity extends BaseActivity implements CategorisedFeedFragment.OnFragmentInteractionListener {
    private static final String ARG_CATEGORY_ID = "arg_category_id";
    private static final String ARG_CATEGORY_TITLE = "arg_category_title";

    public static Intent getNewActivityIntent(Context context, String categoryId, String categoryTitle) {
        Intent intent = new Intent(context, CategorisedActivity.class);
        intent.putExtra(ARG_CATEGORY_ID, categoryId);
        intent.putExtra(ARG_CATEGORY_TITLE, categoryTitle);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categorised);

        setupToolbar();
        setupBackButton();

        String categoryId = getIntent().getStringExtra(ARG_CATEGORY_ID);
        String categoryTitle = getIntent().getStringExtra(ARG_CATEGORY_TITLE);

        // An absent or empty title leaves the action bar's default title in place.
        if (!TextUtils.isEmpty(categoryTitle) && getSupportActionBar() != null) {
            getSupportActionBar().setTitle(categoryTitle);
        }

        CategorisedFeedFragment fragment = (CategorisedFeedFragment) getSupportFragmentManager().findFragmentById(R.id.contentContainer);
        // After recreation the fragment manager already holds the fragment, so a new one is
        // created only on first launch instead of replacing the restored instance.
        if (fragment == null) {
            fragment = CategorisedFeedFragment.newInstance(categoryId, categoryTitle);
            getSupportFragmentManager().beginTransaction().replace(R.id.contentContainer, fragment).commit();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the closing animation is a fade instead of the default
        // transition.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
