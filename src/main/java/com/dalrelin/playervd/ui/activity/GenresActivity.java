/*
 * Shows a GenresFragment for the category whose id and title arrive as intent extras from
 * getNewActivityIntent; the title also becomes the toolbar title when it is non-empty. Unlike the
 * other hosts here, it keeps the default finish transition.
 */
package com.dalrelin.playervd.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalrelin.playervd.R;
import com.dalrelin.playervd.ui.fragment.GenresFragment;

public class GenresActivity extends BaseActivity implements GenresFragment.OnFragmentInteractionListener {
    /**
     * Public keys with the same values as CategorisedActivity's private ones, so other code can
     * read or set these extras directly.
     */
    public static final String ARG_CATEGORY_ID = "arg_category_id";
    public static final String ARG_CATEGORY_TITLE = "arg_category_title";

    public static Intent getNewActivityIntent(Context context, String categoryId, String categoryTitle) {
        Intent intent = new Intent(context, GenresActivity.class);
        intent.putExtra(ARG_CATEGORY_ID, categoryId);
        intent.putExtra(ARG_CATEGORY_TITLE, categoryTitle);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_genres);

        setupToolbar();
        setupBackButton();

        String categoryId = getIntent().getStringExtra(ARG_CATEGORY_ID);
        String categoryTitle = getIntent().getStringExtra(ARG_CATEGORY_TITLE);

        if (!TextUtils.isEmpty(categoryTitle) && getSupportActionBar() != null) {
            getSupportActionBar().setTitle(categoryTitle);
        }

        GenresFragment fragment = (GenresFragment) getSupportFragmentManager().findFragmentById(R.id.contentContainer);
        // Only a fresh start adds the fragment; after recreation the fragment manager returns the
        // restored one and it is kept.
        if (fragment == null) {
            fragment = GenresFragment.newInstance(categoryId, categoryTitle);
            getSupportFragmentManager().beginTransaction().replace(R.id.contentContainer, fragment).commit();
        }
    }

}
