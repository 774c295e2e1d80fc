/*
 * Hosts FavListFragment: a plain intent opens it, onCreate sets up the toolbar with a back button
 * and adds the fragment unless one was restored, and finishing fades out.
 */
package com.dalrelin.playervd.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dalrelin.playervd.R;
import com.dalrelin.playervd.ui.fragment.FavListFragment;

public class FavListActivity extends BaseActivity implements FavListFragment.OnListFragmentInteractionListener {
    public static Intent getNewActivityIntent(Context context) {
        return new Intent(context, FavListActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fav_list);

        setupToolbar();
        setupBackButton();

        FavListFragment fragment = (FavListFragment) getSupportFragmentManager().findFragmentById(R.id.contentContainer);
        // A restored fragment is reused; only the first creation adds a new one.
        if (fragment == null) {
            fragment = FavListFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.contentContainer, fragment).commit();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The fade animation replaces the default exit transition.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
