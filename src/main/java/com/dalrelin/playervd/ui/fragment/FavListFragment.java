/*
 * Shows the user's favorite videos and passes user actions to a presenter. onCreateView inflates
 * the layout, builds an empty VideoFeedAdapter using the favorite-feed menu, and wires the retry
 * button. onActivityCreated then creates a FavListPresenter and starts it, so the views and
 * adapter already exist when the presenter calls loadData or the status-view methods. The
 * presenter field is shared by the click handlers and is cleared in onDetach, which is why they
 * check it for null first. Deleting updates the list at once and then tells the presenter; adding
 * to a playlist goes through a chooser dialog, or straight to a new-playlist dialog when there are
 * no playlists.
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
import com.dalrelin.playervd.model.PlaylistItem;
import com.dalrelin.playervd.model.youtube.video.FeedItem;
import com.dalrelin.playervd.ui.adapter.VideoFeedAdapter;
import com.dalrelin.playervd.ui.contract.FavListContract;
import com.dalrelin.playervd.ui.presenter.FavListPresenter;
import com.dalrelin.playervd.youtube.MediaUtils;

import java.util.ArrayList;
import java.util.List;

public class FavListFragment extends Fragment implements FavListContract.View, VideoFeedAdapter.Callback {

    /**
     * Radio option preselected in the playlist chooser; also the starting value of
     * selectedPlaylistItemIndex.
     */
    private static final int DEFAULT_PLAYLIST_INDEX = 0;

    private ProgressBar progressBar1;
    private Button retryButton1;
    private TextView noItemsFoundTextView1;

    private VideoFeedAdapter adapter;
    private FavListContract.Presenter presenter;
    /**
     * Set by the chooser's selection callback and read right away to pick the playlist from the
     * list the dialog was built from.
     */
    private int selectedPlaylistItemIndex = DEFAULT_PLAYLIST_INDEX;

    public FavListFragment() {
    }


    @SuppressWarnings("unused")
    public static FavListFragment newInstance() {
        return new FavListFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built here because onActivityCreated runs after onCreateView, so onStart can already
        // drive the progress view and deliver items to the adapter.
        presenter = new FavListPresenter(getActivity(), this);
        presenter.onStart();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fav_list, container, false);

        // Set the adapter
        Context context = view.getContext();

        progressBar1 = (ProgressBar) view.findViewById(R.id.progressBar1);
        retryButton1 = (Button) view.findViewById(R.id.retryButton1);
        noItemsFoundTextView1 = (TextView) view.findViewById(R.id.noItemFoundTextView1);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // The list starts empty and loadData appends to it. The menu resource decides which
        // actions each row's menu offers, and onClickFeedMenu handles those ids, including delete.
        adapter = new VideoFeedAdapter(new ArrayList<FeedItem>(), this, Glide.with(this), R.menu.menu_favorite_feed);
        recyclerView.setAdapter(adapter);

        retryButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button can still be tapped after onDetach has nulled the presenter; in that
                // case the tap is ignored.
                if (presenter == null) return;
                presenter.onClickRetryView();
            }
        });

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The presenter is released before the reference is dropped, so callbacks that arrive
        // later hit the null guards.
        presenter.onDestroy();
        presenter = null;
    }


    @Override
    public void loadData(List<FeedItem> feedItemList) {
        // Appends through addItems and does not replace existing rows; the check skips the call
        // when no view has been built yet.
        if (adapter != null) adapter.addItems(feedItemList);
    }

    @Override
    public void startPopupVideoPlayer(boolean addToPlayNow, FeedDb feedDb, int position) {
        // Only play-now passes position; play-next does not use it.
        if (addToPlayNow) {
            MediaUtils.playVideoNow(getContext(), feedDb, position);
        } else {
            MediaUtils.playVideoNext(getContext(), feedDb);
        }
    }

    @Override
    public void showProgressView() {
        // Each status method sets all three views, so the result does not depend on the previous
        // state: here only the spinner shows.
        progressBar1.setVisibility(View.VISIBLE);
        retryButton1.setVisibility(View.GONE);
        noItemsFoundTextView1.setVisibility(View.GONE);
    }

    @Override
    public void hideLoadingViews() {
        // All three status views hidden, leaving only the list visible.
        progressBar1.setVisibility(View.GONE);
        retryButton1.setVisibility(View.GONE);
        noItemsFoundTextView1.setVisibility(View.GONE);
    }

    @Override
    public void showNoItemsFoundView() {
        progressBar1.setVisibility(View.GONE);
        retryButton1.setVisibility(View.GONE);
        noItemsFoundTextView1.setVisibility(View.VISIBLE);
    }

    @Override
    public void showRetryView() {
        progressBar1.setVisibility(View.GONE);
        retryButton1.setVisibility(View.VISIBLE);
        noItemsFoundTextView1.setVisibility(View.GONE);
    }

    @Override
    public void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();

    }

    @Override
    public void showPlaylistChooserDialog(final FeedItem feedItem, final List<PlaylistItem> playlistItemList) {
        //Check if the list of the playlist is empty
        if (playlistItemList.size() == 0) {
            // An empty chooser would offer nothing to pick, so the user goes straight to naming a
            // new playlist for this item.
            showDialogNewPlaylist(feedItem);
            return;
        }

        //The list of the playlist is not empty so show the chooser dialog
        CharSequence[] playlistItemNames = new CharSequence[playlistItemList.size()];
        // Names are copied in list order, so a dialog index equals a list index: picking the third
        // name (which = 2) maps to playlistItemList.get(2).
        int i = 0;

        for (PlaylistItem item : playlistItemList) {
            playlistItemNames[i++] = item.getName();
        }


        //Load playlist items
        new MaterialDialog.Builder(getActivity())
                .title(R.string.dialog_title_add_to_playlist)
                .items(playlistItemNames)
                .itemsCallbackSingleChoice(DEFAULT_PLAYLIST_INDEX, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // Returning false reports the selection as unhandled when the presenter is
                        // already gone.
                        if (presenter == null) return false;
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
                        if (presenter == null) return;
                        // The neutral button switches to the new-playlist dialog for the same
                        // video.
                        showDialogNewPlaylist(feedItem);
                    }
                }).show();
    }

    private void showDialogNewPlaylist(final FeedItem feedItem) {
        // A plain AlertDialog with one text field; only the positive button acts on the input.
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle(getString(R.string.dialog_title_new_playlist));

        View view = View.inflate(getActivity(), R.layout.dialog_single_input, null);
        final EditText nameEditText = (EditText) view.findViewById(R.id.nameEditText);

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.dialog_button_create),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (presenter == null) return;
                        // Trimmed so a name of only spaces, e.g. "   ", becomes empty and triggers
                        // the error toast instead of creating a playlist.
                        String name = nameEditText.getText().toString().trim();

                        if (!TextUtils.isEmpty(name)) {
                            presenter.onClickAddToNewPlaylist(feedItem, name);

                        } else {
                            showToast(getString(R.string.toast_error_empty_playlist_name));
                        }
                    }
                });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.dialog_button_cancel),
                new DialogInterface.OnClickListener() {
                    // Cancel does nothing beyond the dialog's own dismissal.
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        alertDialog.setView(view);
        alertDialog.show();
    }


    @Override
    public void onClickItem(FeedItem item, int position) {
        // Tapping a row plays it now; the position is not needed.
        if (presenter == null) return;
        presenter.onClickPlayNow(item);
    }

    @Override
    public boolean onClickFeedMenu(MenuItem menuItem, FeedItem item, int position) {
        if (presenter == null) return false;
        // Each handled id returns true to consume the menu click; any other id falls through to
        // false.
        switch (menuItem.getItemId()) {
            case R.id.playNow:
                presenter.onClickPlayNow(item);
                return true;
            case R.id.playNext:
                presenter.onClickPlayNext(item);
                return true;
            case R.id.addToQueue:
                presenter.onClickAddToQueue(item);
                return true;
            case R.id.addToPlayList:
                presenter.onClickAddToPlayList(item);
                return true;
            case R.id.delete: {
                // The row is removed from the adapter's own list and only that position is
                // notified, so just that row animates out.
                adapter.getValues().remove(position);
                adapter.notifyItemRemoved(position);
                // Checked after the removal, so deleting the last row (size 1 to 0) switches to
                // the no-items view.
                if (adapter.getValues().size() == 0) showNoItemsFoundView();
                // Storage removal is left to the presenter and runs after the list is already
                // updated.
                presenter.onClickDeleteFromFavorite(item);
                return true;
            }
        }
        return false;
    }


    public interface OnListFragmentInteractionListener {
    }
}
