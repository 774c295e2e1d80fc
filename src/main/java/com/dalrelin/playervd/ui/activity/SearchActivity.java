/*
 * Hosts one SearchFragment for the query in the starting intent and titles the toolbar with it.
 * Queries submitted later through the menu's SearchView go to that same fragment. shownQuery
 * remembers the last query sent, so a repeated query is not sent again. Closing through finish
 * fades the screen out.
 */
package com.dalrelin.playervd.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.dalrelin.playervd.R;
import com.dalrelin.playervd.ui.fragment.SearchFragment;

/**
 * Shows the results of a search; its own search action submits a new query to the same fragment.
 */
public class SearchActivity extends BaseActivity implements SearchFragment.OnFragmentInteractionListener,
        SearchView.OnQueryTextListener {
    /**
     * Extra key shared by getNewActivityIntent and onCreate; a change must be made in both.
     */
    private static final String ARG_SEARCH_QUERY = "arg_search_query";

    private SearchFragment fragment;
    private MenuItem searchViewMenuItem;
    /**
     * The query the fragment currently shows; onQueryTextSubmit compares the next query with it.
     */
    private String shownQuery;

    public static Intent getNewActivityIntent(Context context, String query) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra(ARG_SEARCH_QUERY, query);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        setupToolbar();
        setupBackButton();

        String query = getIntent().getStringExtra(ARG_SEARCH_QUERY);
        setQueryTitle(query);
        shownQuery = query;

        // On recreation the restored fragment is reused, so the results aren't added twice.
        fragment = (SearchFragment) getSupportFragmentManager().findFragmentById(R.id.contentContainer);
        if (fragment == null) {
            fragment = SearchFragment.newInstance(query);
            getSupportFragmentManager().beginTransaction().replace(R.id.contentContainer, fragment).commit();
        }
    }

    private void setQueryTitle(String query) {
        // An empty query, or no action bar, leaves the title as it was.
        if (!TextUtils.isEmpty(query) && getSupportActionBar() != null) {
            getSupportActionBar().setTitle(query);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        searchViewMenuItem = menu.findItem(R.id.search);
        // The cast needs the menu item's action view to be the support SearchView.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchViewMenuItem);
        searchView.setOnQueryTextListener(this);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        if (!TextUtils.isEmpty(query)) {
            setQueryTitle(query);
            // The presenter doesn't refetch a repeated query, so its results stay as they are.
            if (!query.equals(shownQuery)) fragment.onSubmitSearchQuery(query);
            shownQuery = query;
            // Closes the search field once a query has been taken.
            MenuItemCompat.collapseActionView(searchViewMenuItem);
        }
        // Returning true marks the submit as handled, so the SearchView does not run its own
        // default search.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false leaves typing to the SearchView; nothing is searched before a submit.
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the fade takes the place of the default closing animation.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
