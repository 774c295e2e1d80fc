/*
 * Shows the playing queue as a RecyclerView of FeedItem rows with progress, retry and empty-list
 * indicators, and forwards user actions to a PlayingQueueContract presenter. The presenter is
 * created and started once in onActivityCreated and destroyed and nulled in onDetach, so every
 * callback checks it for null first. Clearing the queue and deleting rows update the adapter and
 * the empty view before the presenter is told. Reordering runs the other way: the presenter calls
 * moveViewItem to animate a move it has already applied. Adding a video to a playlist uses the
 * same chooser dialog, with its fallback to the name-input dialog when no playlists exist.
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
import android.view.Menu;
import android.view.MenuInflater;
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
import com.dalrelin.playervd.ui.contract.PlayingQueueContract;
import com.dalrelin.playervd.ui.presenter.PlayingQueuePresenter;
import com.dalrelin.playervd.youtube.MediaUtils;

import java.util.ArrayList;
import java.util.List;

public class PlayingQueueFragment extends Fragment implements PlayingQueueContract.View, VideoFeedAdapter.Callback {

    /**
     * Row preselected in the playlist chooser, and the starting value of
     * selectedPlaylistItemIndex.
     */
    private static final int DEFAULT_PLAYLIST_INDEX = 0;

    /**
     * Created in onCreateView; loadData and moveViewItem check it for null.
     */
    private VideoFeedAdapter adapter;

    private ProgressBar progressBar1;
    private Button retryButton1;
    private TextView noItemsFoundTextView1;

    /**
     * Updated only when the user picks a playlist in the chooser, then read once to look that
     * playlist up.
     */
    private int selectedPlaylistItemIndex = DEFAULT_PLAYLIST_INDEX;

    /**
     * Set in onActivityCreated and cleared in onDetach; callbacks that fire outside that window
     * return early.
     */
    private PlayingQueueContract.Presenter presenter;

    public PlayingQueueFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment PlayingQueueFragment.
     */
    public static PlayingQueueFragment newInstance() {
        return new PlayingQueueFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_playing_queue, container, false);
        Context context = v.getContext();

        // Without this, onCreateOptionsMenu is never called and the clear-queue action never
        // appears.
        setHasOptionsMenu(true);

        progressBar1 = (ProgressBar) v.findViewById(R.id.progressBar1);

        retryButton1 = (Button) v.findViewById(R.id.retryButton1);

        noItemsFoundTextView1 = (TextView) v.findViewById(R.id.noItemFoundTextView1);

        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // The adapter takes its row popup menu from menu_playing_queue_item, and the fragment
        // receives row taps and menu choices as its Callback.
        adapter = new VideoFeedAdapter(new ArrayList<FeedItem>(), PlayingQueueFragment.this,
                Glide.with(this), R.menu.menu_playing_queue_item);
        recyclerView.setAdapter(adapter);

        retryButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against a tap before onActivityCreated or after onDetach.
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
        presenter = new PlayingQueuePresenter(getActivity(), PlayingQueueFragment.this);
        // Started here, not in onStart, so the presenter's onStart runs once per activity creation
        // and not on every return to the foreground.
        presenter.onStart();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Destroy before clearing, so later callbacks find null and return.
        presenter.onDestroy();
        presenter = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the queue-wide menu that holds the clear-queue action handled below.
        inflater.inflate(R.menu.menu_playing_queue, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.clearQueue) {
            if (presenter == null) {
                return false;
            }

            // The size is read before clearing because notifyItemRangeRemoved needs the old count.
            // With 5 rows this removes positions 0 through 4.
            int itemCount = adapter.getValues().size();
            adapter.getValues().clear();
            adapter.notifyItemRangeRemoved(0, itemCount);

            // The empty state is shown at once, without waiting for the presenter.
            showNoItemsFoundView();

            // The presenter clears the stored queue only after the screen is already empty.
            presenter.onClickClearQueue();
            return true;
        }

        // Other menu ids go to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void loadData(List<FeedItem> values) {
        // Values that arrive before onCreateView has built the adapter are dropped.
        if (adapter != null)
            adapter.addItems(values);
    }

    @Override
    public void showProgressView() {
        // Loading state: the spinner is visible and the other two indicators are hidden.
        progressBar1.setVisibility(View.VISIBLE);
        retryButton1.setVisibility(View.GONE);
        noItemsFoundTextView1.setVisibility(View.GONE);
    }

    @Override
    public void hideLoadingViews() {
        // Hides all three indicators so only the list is visible.
        progressBar1.setVisibility(View.GONE);
        retryButton1.setVisibility(View.GONE);
        noItemsFoundTextView1.setVisibility(View.GONE);
    }

    @Override
    public void showNoItemsFoundView() {
        // Empty state, also used after clearing the queue or deleting the last row.
        progressBar1.setVisibility(View.GONE);
        retryButton1.setVisibility(View.GONE);
        noItemsFoundTextView1.setVisibility(View.VISIBLE);
    }

    @Override
    public void showRetryView() {
        // Failure state: only the retry button is shown.
        progressBar1.setVisibility(View.GONE);
        retryButton1.setVisibility(View.VISIBLE);
        noItemsFoundTextView1.setVisibility(View.GONE);
    }

    @Override
    public void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showPlaylistChooserDialog(final FeedItem feedItem, final List<PlaylistItem> playlistItemList) {
        // No playlists means nothing to choose, so the flow goes straight to naming a new one.
        if (playlistItemList.size() == 0) {
            showDialogNewPlaylist(feedItem);
            return;
        }

        // The array follows list order, so the dialog index selects the matching PlaylistItem.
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
                        // The neutral button opens the new-playlist dialog for the same video.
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
    public void startPopupVideoPlayer(boolean isPlayNow, FeedDb feedDb, int position) {
        if (isPlayNow) {
            // Play-now uses the row position; play-next queues the FeedDb without one.
            MediaUtils.playVideoNow(getContext(), feedDb, position);
        } else {
            MediaUtils.playVideoNext(getContext(), feedDb);
        }
    }

    @Override
    public void moveViewItem(int fromPosition, int toPosition) {
        if (presenter == null || adapter == null) {
            return;
        }

        // Only the adapter is notified: the presenter has already reordered its backing list.
        adapter.notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * One-field naming dialog. The name is trimmed, and an empty result shows a toast in place of
     * calling onClickAddToNewPlaylist.
     */
    private void showDialogNewPlaylist(final FeedItem feedItem) {
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle(getString(R.string.dialog_title_new_playlist));

        // A null parent is used because the dialog supplies the container through setView.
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
        // Cancel only closes the dialog.
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.dialog_button_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // No op
                    }
                });
        alertDialog.setView(view);
        alertDialog.show();
    }

    @Override
    public void onClickItem(FeedItem item, int position) {
        if (presenter == null) {
            return;
        }

        // Tapping a queue row always plays it now.
        presenter.onClickPlayNow(item);
    }

    @Override
    public boolean onClickFeedMenu(MenuItem item, FeedItem feedItem, int position) {
        if (presenter == null) {
            return false;
        }

        int id = item.getItemId();
        switch (id) {
            case R.id.playNow:
                presenter.onClickPlayNow(feedItem);
                return true;
            case R.id.playNext:
                // Unlike the other actions, play-next also passes the adapter's list and the row
                // position along with the item.
                presenter.onClickPlayNext(adapter.getValues(), feedItem, position);
                return true;
            case R.id.addToQueue:
                presenter.onClickAddToQueue(feedItem);
                return true;
            case R.id.addToFavorite:
                presenter.onClickAddToFavorite(feedItem);
                return true;
            case R.id.addToPlayList:
                presenter.onClickAddToPlayList(feedItem);
                return true;
            case R.id.delete:
                // The row is removed locally first. If it was the last one, the empty view
                // replaces the list before the presenter deletes the entry.
                adapter.getValues().remove(position);
                adapter.notifyItemRemoved(position);
                if (adapter.getValues().size() == 0) {
                    showNoItemsFoundView();
                }
                presenter.onClickDeleteFromQueue(feedItem);
                return true;
        }
        return false;
    }

    public interface OnFragmentInteractionListener {
    }
}
