/*
 * Shows the playlists on a screen with a toolbar and back button, holding a single
 * PlaylistFragment and closing with a fade.
 */
package com.dalrelin.playervd.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dalrelin.playervd.R;
import com.dalrelin.playervd.ui.fragment.PlaylistFragment;

public class PlaylistActivity extends BaseActivity implements PlaylistFragment.OnListFragmentInteractionListener {

    public static Intent getNewActivityIntent(Context context) {
        return new Intent(context, PlaylistActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_playlist);

        setupToolbar();
        setupBackButton();

        PlaylistFragment mainFragment = (PlaylistFragment) getSupportFragmentManager()
                .findFragmentById(R.id.contentContainer);

        // Creates and commits the fragment only when the container is empty, since after
        // recreation the FragmentManager has put the restored one back.
        if (mainFragment == null) {
            mainFragment = PlaylistFragment.newInstance();
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.contentContainer, mainFragment)
                    .commit();
        }
    }

    /**
     * Every finish of this screen plays the fade transition.
     */
    @Override
    public void finish() {
        super.finish();

        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
