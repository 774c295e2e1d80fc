/*
 * Shows one playlist's contents. The launch intent carries the playlist id and name; the name
 * becomes the toolbar title, and the id goes to a single PlaylistSubFragment.
 */
package com.dalrelin.playervd.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalrelin.playervd.R;
import com.dalrelin.playervd.ui.fragment.PlaylistSubFragment;

public class PlaylistSubActivity extends BaseActivity implements PlaylistSubFragment.OnFragmentInteractionListener {

    /**
     * The extra keys are literal strings repeated in onCreate, so both places must change
     * together. For example, id 7 with the name "Road trip" gives a screen titled Road trip whose
     * fragment receives 7.
     */
    public static Intent getNewActivityIntent(Context context, long id, String playlistName) {
        Intent intent = new Intent(context, PlaylistSubActivity.class);
        intent.putExtra("arg_playlist_id", id);
        intent.putExtra("arg_playlist_name", playlistName);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_playlist_sub);

        setupToolbar();
        setupBackButton();

        // A null or empty name leaves the toolbar title as setupToolbar left it.
        if (getSupportActionBar() != null &&
                !TextUtils.isEmpty(getIntent().getStringExtra("arg_playlist_name"))) {
            getSupportActionBar().setTitle(getIntent().getStringExtra("arg_playlist_name"));
        }

        PlaylistSubFragment playlistFragment = (PlaylistSubFragment) getSupportFragmentManager()
                .findFragmentById(R.id.contentContainer);

        // Created only when the container is empty; a restored fragment already keeps its
        // argument.
        if (playlistFragment == null) {
            // A missing id extra passes -1 to the fragment.
            playlistFragment = PlaylistSubFragment.newInstance(getIntent().getLongExtra("arg_playlist_id", -1L));
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.contentContainer, playlistFragment)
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
