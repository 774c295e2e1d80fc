/*
 * Shows the videos of one playlist, named by an id, and acts as the view half of a presenter built
 * for that id. newInstance stores the id in the arguments, and onCreate reads it back.
 * onActivityCreated then creates the presenter and starts it straight away. The presenter feeds
 * rows through loadData and controls the status views. Row taps and menu entries go to the
 * presenter. Adding a video to a playlist runs through a chooser dialog, or through a name-entry
 * dialog that creates a new playlist. Deleting removes the row locally before the presenter is
 * told.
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
import com.dalrelin.playervd.ui.contract.PlaylistSubContract;
import com.dalrelin.playervd.ui.presenter.PlaylistSubPresenter;
import com.dalrelin.playervd.youtube.MediaUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link PlaylistSubFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PlaylistSubFragment extends Fragment implements PlaylistSubContract.View, VideoFeedAdapter.Callback {

    public static final String ARG_PLAYLIST_ID = "arg_playlist_id";
    public static final String ARG_PLAYLIST_NAME = "arg_playlist_name";
    /**
     * The row that the chooser dialog selects first, and the starting value of
     * selectedPlaylistItemIndex.
     */
    private static final int DEFAULT_PLAYLIST_INDEX = 0;

    private PlaylistSubContract.Presenter presenter;
    private ProgressBar progressBar1;
    private Button retryButton1;
    private TextView noItemsFoundTextView1;

    private VideoFeedAdapter adapter;
    /**
     * Stays 0, the long default, when the fragment was made without arguments, because onCreate
     * then skips the read.
     */
    private long playlistId;
    /**
     * Holds the last row picked in the chooser dialog, which is used to look up the chosen
     * playlist in the list the presenter supplied.
     */
    private int selectedPlaylistItemIndex = DEFAULT_PLAYLIST_INDEX;

    public PlaylistSubFragment() {
        // Required empty public constructor
    }


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param playlistId id of the playlist to show
     * @return A new instance of fragment PlaylistSubFragment.
     */
    public static PlaylistSubFragment newInstance(long playlistId) {
        PlaylistSubFragment fragment = new PlaylistSubFragment();
        Bundle args = new Bundle();
        // Stored in the arguments bundle rather than a field, so the id is still there when the
        // fragment manager rebuilds the fragment with the empty constructor.
        args.putLong(ARG_PLAYLIST_ID, playlistId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            playlistId = getArguments().getLong(ARG_PLAYLIST_ID);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The presenter gets the playlist id read in onCreate. It is started here once per
        // activity creation, after onCreateView has built the views it will drive.
        presenter = new PlaylistSubPresenter(getActivity(), this, playlistId);
        presenter.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_playlist_sub, container, false);

        Context context = view.getContext();
        progressBar1 = (ProgressBar) view.findViewById(R.id.progressBar1);
        retryButton1 = (Button) view.findViewById(R.id.retryButton1);
        noItemsFoundTextView1 = (TextView) view.findViewById(R.id.noItemFoundTextView1);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Starts empty. The menu resource passed here supplies the row menu whose item ids
        // onClickFeedMenu switches on, delete among them.
        adapter = new VideoFeedAdapter(new ArrayList<FeedItem>(), this, Glide.with(this), R.menu.menu_playlist_feed);

        recyclerView.setAdapter(adapter);

        retryButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    presenter.onClickRetryView();
                }
            }
        });

        return view;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared after onDestroy so that later dialog and click callbacks see null and do
        // nothing.
        presenter.onDestroy();
        presenter = null;
    }

    @Override
    public void loadData(List<FeedItem> data) {
        // Rows that arrive before onCreateView has set the adapter are dropped.
        if (adapter != null) {
            adapter.addItems(data);
        }
    }

    @Override
    public void startPopupVideoPlayer(boolean isPlayNow, FeedDb feedDb, int index) {
        // When isPlayNow is true, playback starts now at index. Otherwise the feed goes to
        // playVideoNext and index is not used.
        if (isPlayNow) {
            MediaUtils.playVideoNow(getContext(), feedDb, index);
        } else {
            MediaUtils.playVideoNext(getContext(), feedDb);
        }
    }

    @Override
    public void showProgressView() {
        // Each status method sets all three views, so at most one status view is visible at a
        // time.
        progressBar1.setVisibility(View.VISIBLE);
        retryButton1.setVisibility(View.GONE);
        noItemsFoundTextView1.setVisibility(View.GONE);

    }

    @Override
    public void hideLoadingViews() {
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
    public void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showPlaylistChooserDialog(final FeedItem feedItem, final List<PlaylistItem> playlistItemList) {
        // With no playlists there is nothing to choose from, so the user goes straight to naming a
        // new one.
        if (playlistItemList.size() == 0) {
            showDialogNewPlaylist(feedItem);
        } else {
            // The names keep the list's order, so the dialog's position maps straight back into
            // playlistItemList. For the list [A, B, C], picking B gives which = 1 and passes
            // playlist B.
            CharSequence[] items = new CharSequence[playlistItemList.size()];
            int index=0;
            for (PlaylistItem item: playlistItemList) {
                items[index++] = item.getName();
            }
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.dialog_title_add_to_playlist)
                    .items(items)
                    .itemsCallbackSingleChoice(DEFAULT_PLAYLIST_INDEX, new MaterialDialog.ListCallbackSingleChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                            // Returning false here refuses the selection once the presenter has
                            // been released.
                            if (presenter == null) return false;

                            selectedPlaylistItemIndex = which;
                            presenter.onClickAddToSelectedPlaylist(feedItem, playlistItemList.get(selectedPlaylistItemIndex));
                            return true; // allow selection
                        }
                    })
                    .positiveText(R.string.dialog_button_add)
                    .negativeText(R.string.dialog_button_cancel)
                    .neutralText(R.string.dialog_buton_create)
                    .onNeutral(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            if (presenter == null) return;
                            // The neutral button lets the user create a new playlist even when
                            // some already exist.
                            showDialogNewPlaylist(feedItem);
                        }
                    })
                    .show();
        }
    }

    private void showDialogNewPlaylist(final FeedItem feedItem) {
        // Builds a dialog with one text field, using the dialog_single_input layout, for the new
        // playlist's name.
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle(getString(R.string.dialog_title_new_playlist));
        View dialogView = View.inflate(getActivity(), R.layout.dialog_single_input, null);
        final EditText nameEditText = (EditText) dialogView.findViewById(R.id.nameEditText);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.dialog_button_create), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (presenter == null) return;

                // Spaces at either end are trimmed, so "  Road " becomes "Road". Input made only
                // of spaces trims to empty and gets the error toast, and the presenter is not
                // called.
                String name = nameEditText.getText().toString().trim();
                if (!TextUtils.isEmpty(name)) {
                    presenter.onClickAddToNewPlaylist(feedItem, name);
                } else {
                    showToast(getString(R.string.toast_error_empty_playlist_name));
                }
            }
        });
        // This listener does nothing. The button still closes the dialog, because AlertDialog
        // buttons close it on click.
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.dialog_button_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.setView(dialogView);
        alertDialog.show();
    }

    @Override
    public void onClickItem(FeedItem item, int index) {
        if (presenter == null) return;
        // Tapping a row does the same as the playNow menu entry.
        presenter.onClickPlayNow(item);
    }

    @Override
    public boolean onClickFeedMenu(MenuItem menuItem, FeedItem feedItem, int index) {
        if (presenter == null) return false;

        // Returns true for each handled entry and false for any other id.
        switch (menuItem.getItemId()) {
            case R.id.playNow:
                presenter.onClickPlayNow(feedItem);
                return true;
            case R.id.playNext:
                presenter.onClickPlayNext(feedItem);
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
                // The row is removed from the adapter's list and the RecyclerView is told about
                // that position before the presenter deletes it. If the last row goes, the empty
                // message appears.
                adapter.getValues().remove(index);
                adapter.notifyItemRemoved(index);
                if (adapter.getValues().size() == 0) showNoItemsFoundView();
                presenter.onClickDeleteFromPlaylist(feedItem);
                return true;
            default:
                return false;
        }
    }

    public interface OnFragmentInteractionListener {

    }
}
