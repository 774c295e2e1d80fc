/*
 * Shows the account screen: a RecyclerView of mixed rows (section titles, playlists, favorites and
 * queued videos) plus progress, retry and empty-list indicators, all driven by a MyAccountContract
 * presenter. The presenter is created in onActivityCreated, started on every onStart, and
 * destroyed and nulled in onDetach, so each user callback checks it for null first. Row taps and
 * row menus reach the fragment through the adapter's Callback methods. Deletes take the row out of
 * the adapter before the presenter is told. Adding a video to a playlist goes through
 * showPlaylistChooserDialog, which falls back to the name-input dialog when no playlists exist.
 */
package com.dalrelin.playervd.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.dalrelin.playervd.R;
import com.dalrelin.playervd.data.FeedDb;
import com.dalrelin.playervd.model.MyAccountItem;
import com.dalrelin.playervd.model.PlaylistItem;
import com.dalrelin.playervd.model.youtube.video.FeedItem;
import com.dalrelin.playervd.ui.activity.FavListActivity;
import com.dalrelin.playervd.ui.activity.PlayingQueueActivity;
import com.dalrelin.playervd.ui.activity.PlaylistActivity;
import com.dalrelin.playervd.ui.activity.PlaylistSubActivity;
import com.dalrelin.playervd.ui.adapter.MyAccountAdapter;
import com.dalrelin.playervd.ui.contract.MyAccountContract;
import com.dalrelin.playervd.ui.presenter.MyAccountPresenter;
import com.dalrelin.playervd.youtube.MediaUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link MyAccountFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MyAccountFragment extends Fragment implements MyAccountContract.View, MyAccountAdapter.Callback {

    public static final String TAG = MyAccountFragment.class.getCanonicalName();

    /**
     * Row preselected in the playlist chooser, and the starting value of
     * selectedPlaylistItemIndex.
     */
    private static final int DEFAULT_PLAYLIST_INDEX = 0;

    /**
     * Built in onCreateView, so it is null before the view exists; loadData checks for that.
     */
    private MyAccountAdapter adapter;

    /**
     * Status views toggled by the show and hide methods below, which leave at most one of them
     * visible.
     */
    private ProgressBar progressBar1;
    private Button retryButton1;
    private TextView noItemsFoundTextView1;

    /**
     * Last row picked in the playlist chooser; it is written and read only inside that dialog's
     * selection callback.
     */
    private int selectedPlaylistItemIndex = DEFAULT_PLAYLIST_INDEX;

    /**
     * Non-null only between onActivityCreated and onDetach; listeners and dialog callbacks that
     * may fire outside that window return early when it is null.
     */
    private MyAccountContract.Presenter presenter;

    public MyAccountFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment MyAccountFragment.
     */
    public static MyAccountFragment newInstance() {
        return new MyAccountFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_my_account, container, false);
        Context context = v.getContext();

        progressBar1 = (ProgressBar) v.findViewById(R.id.progressBar1);

        retryButton1 = (Button) v.findViewById(R.id.retryButton1);

        noItemsFoundTextView1 = (TextView) v.findViewById(R.id.noItemFoundTextView1);

        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // Starts with an empty list that the presenter fills through loadData. The fragment is
        // passed as the Callback, so row taps and row menu choices come back to onClickItem and
        // onClickFeedMenu. Glide.with(this) ties image requests to this fragment's lifecycle.
        adapter = new MyAccountAdapter(new ArrayList<MyAccountItem>(), MyAccountFragment.this, Glide.with(this));
        recyclerView.setAdapter(adapter);

        retryButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button can be tapped before onActivityCreated has built the presenter or
                // after onDetach has cleared it.
                if (presenter != null) {
                    presenter.onClickRetryView();
                }
            }
        });

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built here and not in onCreateView because the presenter is given the host activity.
        presenter = new MyAccountPresenter(getActivity(), MyAccountFragment.this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the presenter sees onStart again each time the fragment returns
        // to the foreground, not only once.
        presenter.onStart();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // When a hidden fragment is shown again, the data is requested again through the same path
        // as the retry button.
        if (!hidden) {
            refreshUI();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The presenter is destroyed before the field is cleared; from then on the null checks
        // turn callbacks into no-ops.
        presenter.onDestroy();
        presenter = null;
    }

    @Override
    public void loadData(List<MyAccountItem> values) {
        // A list that arrives before onCreateView has built the adapter is dropped.
        if (adapter != null)
            adapter.addItems(values);
    }

    @Override
    public void showProgressView() {
        // While loading, only the spinner shows; retry and empty text are hidden so the states
        // never overlap.
        progressBar1.setVisibility(View.VISIBLE);
        retryButton1.setVisibility(View.GONE);
        noItemsFoundTextView1.setVisibility(View.GONE);
    }

    @Override
    public void hideLoadingViews() {
        // All three indicators hidden leaves only the list on screen, the state after a successful
        // load.
        progressBar1.setVisibility(View.GONE);
        retryButton1.setVisibility(View.GONE);
        noItemsFoundTextView1.setVisibility(View.GONE);
    }

    @Override
    public void showNoItemsFoundView() {
        // Empty state: only the "no items" text is visible.
        progressBar1.setVisibility(View.GONE);
        retryButton1.setVisibility(View.GONE);
        noItemsFoundTextView1.setVisibility(View.VISIBLE);
    }

    @Override
    public void showRetryView() {
        // Failure state: only the retry button is visible, and its listener sends the user back to
        // presenter.onClickRetryView.
        progressBar1.setVisibility(View.GONE);
        retryButton1.setVisibility(View.VISIBLE);
        noItemsFoundTextView1.setVisibility(View.GONE);
    }

    @Override
    public void showToast(String message) {
        // Uses the host activity as context, so it expects the fragment to be attached.
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClickItem(MyAccountItem item, int position) {
        // Favorite and queue rows both start playback. Title rows open their full list only when
        // the row is flagged as show-more. Any other type is ignored.
        if (presenter == null) {
            return;
        }

        switch (item.getType()) {
            case MyAccountItem.TYPE_PLAYLIST:
                // Opens one playlist's contents, passing its id and name from the row's
                // PlaylistItem.
                startActivity(PlaylistSubActivity.getNewActivityIntent(getActivity(),
                        item.getPlaylistItem().getId(), item.getPlaylistItem().getName()));
                // Called right after startActivity so that the fade animations apply to this
                // transition.
                getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;
            case MyAccountItem.TYPE_FAVORITE:
                presenter.onClickPlayNow(item.getFeedItem());
                break;
            case MyAccountItem.TYPE_PLAY_QUEUE:
                presenter.onClickPlayNow(item.getFeedItem());
                break;
            case MyAccountItem.TYPE_TITLE_PLAYLIST:
                if (item.isShowMore()) {
                    startActivity(PlaylistActivity.getNewActivityIntent(getActivity()));
                    getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
                break;
            case MyAccountItem.TYPE_TITLE_FAVORITE:
                if (item.isShowMore()) {
                    startActivity(FavListActivity.getNewActivityIntent(getActivity()));
                    getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
                break;
            case MyAccountItem.TYPE_TITLE_QUEUE:
                if (item.isShowMore()) {
                    startActivity(PlayingQueueActivity.getNewActivityIntent(getActivity()));
                    getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
                break;
            default:
                // Unknown row types do nothing.
                return;
        }
    }

    @Override
    public boolean onClickFeedMenu(MenuItem item, MyAccountItem accountItem, int position) {
        if (presenter == null) {
            return false;
        }

        int id = item.getItemId();
        // Each row type has its own item menu. Title rows, and menu ids that don't match their
        // type, fall through to false so the click is not consumed.
        switch (accountItem.getType()) {
            case MyAccountItem.TYPE_PLAY_QUEUE:
                switch (id) {
                    case R.id.playNow:
                        presenter.onClickPlayNow(accountItem.getFeedItem());
                        return true;
                    case R.id.playNext:
                        presenter.onClickPlayNext(accountItem.getFeedItem());
                        return true;
                    case R.id.addToFavorite:
                        presenter.onClickAddToFavorite(accountItem.getFeedItem());
                        return true;
                    case R.id.addToPlayList:
                        presenter.onClickAddToPlayList(accountItem.getFeedItem());
                        return true;
                    case R.id.delete:
                        // The row goes from the adapter's list and is animated out before the
                        // presenter deletes the queue entry, so the screen changes without waiting
                        // for a reload. position must be the row's current adapter index.
                        adapter.getValues().remove(position);
                        adapter.notifyItemRemoved(position);
                        presenter.onClickDeleteFromQueue(accountItem.getFeedItem());
                        return true;
                }
                break;
            case MyAccountItem.TYPE_PLAYLIST:
                switch (id) {
                    case R.id.playAll:
                        // Playlist actions work on the playlist id and not on a single FeedItem.
                        presenter.onClickPlayAllFromPlaylist(accountItem.getPlaylistItem().getId());
                        return true;
                    case R.id.addAllToQueue:
                        presenter.onClickAddAllToQueue(accountItem.getPlaylistItem().getId());
                        return true;
                    case R.id.delete:
                        adapter.getValues().remove(position);
                        adapter.notifyItemRemoved(position);
                        // The whole PlaylistItem is passed for deletion, unlike the play actions,
                        // which pass only its id.
                        presenter.onClickDeletePlaylist(accountItem.getPlaylistItem());
                        return true;
                }
                break;
            case MyAccountItem.TYPE_FAVORITE:
                switch (id) {
                    case R.id.playNow:
                        presenter.onClickPlayNow(accountItem.getFeedItem());
                        return true;
                    case R.id.playNext:
                        presenter.onClickPlayNext(accountItem.getFeedItem());
                        return true;
                    case R.id.addToQueue:
                        presenter.onClickAddToQueue(accountItem.getFeedItem());
                        return true;
                    case R.id.addToPlayList:
                        presenter.onClickAddToPlayList(accountItem.getFeedItem());
                        return true;
                    case R.id.delete:
                        // Same order as the other deletes: adapter first, then the presenter
                        // removes the favorite.
                        adapter.getValues().remove(position);
                        adapter.notifyItemRemoved(position);
                        presenter.onClickDeleteFromFavorite(accountItem.getFeedItem());
                        return true;
                }
                break;
        }
        return false;
    }

    @Override
    public void showPlaylistChooserDialog(final FeedItem feedItem, final List<PlaylistItem> playlistItemList) {
        // With no playlists there is nothing to choose, so the user goes straight to naming a new
        // one.
        if (playlistItemList.size() == 0) {
            showDialogNewPlaylist(feedItem);
            return;
        }

        // Names are copied in list order, so the index the dialog reports maps straight back into
        // playlistItemList.
        CharSequence[] cs = new CharSequence[playlistItemList.size()];
        int count = 0;
        for (PlaylistItem playlistItem : playlistItemList) {
            cs[count++] = playlistItem.getName();
        }
        new MaterialDialog.Builder(getActivity())
                .title(R.string.dialog_title_add_to_playlist)
                .items(cs)
                .itemsCallbackSingleChoice(DEFAULT_PLAYLIST_INDEX, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        if (presenter == null) {
                            // Returning false while detached rejects the selection, because
                            // nothing could handle it.
                            return false;
                        }

                        selectedPlaylistItemIndex = which;
                        presenter.onClickAddToSelectedPlaylist(feedItem, playlistItemList.get(selectedPlaylistItemIndex));
                        return true;
                    }
                })
                .positiveText(R.string.dialog_button_add)
                .negativeText(R.string.dialog_button_cancel)
                .neutralText(R.string.dialog_buton_create)
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The neutral "create" button switches to the new-playlist dialog, which
                        // still adds feedItem once a name is entered.
                        if (presenter == null) {
                            return;
                        }

                        // Show dialog for creating playlist
                        showDialogNewPlaylist(feedItem);
                    }
                })
                .show();
    }

    @Override
    public void refreshUI() {
        // Reuses the retry path to reload the screen's data from the presenter.
        presenter.onClickRetryView();
    }

    @Override
    public void startPopupVideoPlayer(boolean isPlayNow, FeedDb feedDb, int position) {
        // position only matters for play-now; play-next ignores it.
        if (isPlayNow) {
            // Playback is handed to MediaUtils with the FeedDb the presenter supplied.
            MediaUtils.playVideoNow(getContext(), feedDb, position);
        } else {
            MediaUtils.playVideoNext(getContext(), feedDb);
        }
    }

    /**
     * Builds a one-field dialog for naming a new playlist. The create button trims the text, so "
     * Mix  " becomes "Mix". An empty or blank-only name shows a toast and creates nothing, and
     * because AlertDialog buttons close the dialog, the user has to start again.
     */
    private void showDialogNewPlaylist(final FeedItem feedItem) {
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle(getString(R.string.dialog_title_new_playlist));

        // Inflated with a null parent because the dialog, set through setView below, becomes the
        // view's container.
        View view = View.inflate(getActivity(), R.layout.dialog_single_input, null);
        final EditText nameEditText = (EditText) view.findViewById(R.id.nameEditText);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.dialog_button_create),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (presenter == null) {
                            return;
                        }

                        // Check if not empty name
                        String name = nameEditText.getText().toString().trim();
                        if (!TextUtils.isEmpty(name)) {
                            presenter.onClickAddToNewPlaylist(feedItem, name);
                        } else {
                            showToast(getString(R.string.toast_error_empty_playlist_name));
                        }
                    }
                });
        // Cancel only closes the dialog; the video is not added anywhere.
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.dialog_button_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // No op
                    }
                });
        alertDialog.setView(view);
        alertDialog.show();
    }

    public interface OnFragmentInteractionListener {
    }
}
