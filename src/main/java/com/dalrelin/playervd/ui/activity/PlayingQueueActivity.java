/*
 * Shows the playing queue on a screen with a toolbar and back button, holding a single
 * PlayingQueueFragment and closing with a fade.
 */
package com.dalrelin.playervd.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dalrelin.playervd.R;
import com.dalrelin.playervd.ui.fragment.PlayingQueueFragment;

public class PlayingQueueActivity extends BaseActivity implements PlayingQueueFragment.OnFragmentInteractionListener {

    public static Intent getNewActivityIntent(Context context) {
        return new Intent(context, PlayingQueueActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_playing_queue);

        setupToolbar();
        setupBackButton();

        PlayingQueueFragment mainFragment = (PlayingQueueFragment) getSupportFragmentManager()
                .findFragmentById(R.id.contentContainer);

        // On recreation the FragmentManager has already restored the fragment into the container,
        // so a new one is created and committed only on first launch; otherwise two would stack.
        if (mainFragment == null) {
            mainFragment = PlayingQueueFragment.newInstance();
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.contentContainer, mainFragment)
                    .commit();
        }
    }

    /**
     * Applies the fade transition every time this screen finishes.
     */
    @Override
    public void finish() {
        super.finish();

        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
