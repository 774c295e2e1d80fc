/*
 * Shows the user's playlists in a scrolling list and acts as the view half of a presenter.
 * onCreateView builds the list, the status views and the retry button. onActivityCreated, which
 * runs afterwards, creates the presenter, and onStart starts it. The presenter then fills the list
 * through loadData and switches the status views with the show and hide methods. Tapping a row
 * opens the playlist's own screen. Menu actions are passed to the presenter, except that a delete
 * first removes the row from the list. onDetach releases the presenter and clears it.
 */
package com.dalrelin.playervd.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dalrelin.playervd.R;
import com.dalrelin.playervd.data.FeedDb;
import com.dalrelin.playervd.model.PlaylistItem;
import com.dalrelin.playervd.ui.activity.PlaylistSubActivity;
import com.dalrelin.playervd.ui.adapter.PlaylistAdapter;
import com.dalrelin.playervd.ui.contract.PlaylistContract;
import com.dalrelin.playervd.ui.presenter.PlaylistPresenter;
import com.dalrelin.playervd.youtube.MediaUtils;

import java.util.ArrayList;
import java.util.List;

public class PlaylistFragment extends Fragment implements PlaylistAdapter.Callback, PlaylistContract.View {

    /**
     * Exists only between onActivityCreated and onDetach. The click handlers check it for null, so
     * taps that arrive after detach are ignored.
     */
    private PlaylistContract.Presenter presenter;

    private ProgressBar progressBar1;
    private Button retryButton1;
    private TextView noItemsFoundTextView1;
    /**
     * The delete action edits this adapter's list directly, and loadData also feeds it, so both
     * change the same rows.
     */
    private PlaylistAdapter adapter;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public PlaylistFragment() {
    }

    @SuppressWarnings("unused")
    public static PlaylistFragment newInstance() {
        return new PlaylistFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onCreateView has already run at this point, so the views and adapter exist before the
        // presenter can call back into them.
        presenter = new PlaylistPresenter(getActivity(), this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs each time the fragment is started, not only once, so the presenter's onStart
        // can run again when the fragment comes back.
        presenter.onStart();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        presenter.onDestroy();
        presenter = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_playlist, container, false);

        // Set the adapter
        Context context = view.getContext();
        progressBar1 = (ProgressBar) view.findViewById(R.id.progressBar1);
        retryButton1 = (Button) view.findViewById(R.id.retryButton1);
        noItemsFoundTextView1 = (TextView) view.findViewById(R.id.noItemFoundTextView1);


        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Starts with an empty list, and rows arrive later through loadData. Glide.with(this) ties
        // the image requests to this fragment's lifecycle.
        adapter = new PlaylistAdapter(new ArrayList<PlaylistItem>(), this, Glide.with(this));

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
    public void loadData(List<PlaylistItem> data) {
        // Data that arrives while the adapter is still null, before onCreateView, is dropped and
        // not kept for later.
        if (adapter != null) {
            adapter.addItems(data);
        }
    }

    @Override
    public void startPopupVideoPlayer(boolean openPopupPlayer, FeedDb feedDb, int index) {
        // When openPopupPlayer is true, the feed plays now from index. When it is false, the feed
        // goes to playVideoNext and index is not used.
        if (openPopupPlayer) {
            MediaUtils.playVideoNow(getContext(), feedDb, index);
        } else {
            MediaUtils.playVideoNext(getContext(), feedDb);
        }
    }

    @Override
    public void showProgressView() {
        // Each status method sets all three views, so at most one of progress, retry or the empty
        // message shows. hideLoadingViews hides all of them.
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
    public void onClickItem(PlaylistItem item, int index) {
        if (presenter == null) return;

        // Opens the playlist's screen with its id and name. overridePendingTransition must follow
        // startActivity for the fades to replace the default transition.
        startActivity(PlaylistSubActivity
                .getNewActivityIntent(getActivity(), item.getId(), item.getName()));
        getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public boolean onClickFeedMenu(MenuItem menuItem, PlaylistItem item, int index) {
        if (presenter == null) return false;

        // Returns true for the entries it handles and false for any other item, so the menu can
        // fall back to its default handling.
        switch (menuItem.getItemId()) {
            case R.id.playAll:
                presenter.onClickPlayAllFromPlaylist(item.getId());
                return true;
            case R.id.addAllToQueue:
                presenter.onClickAddAllToQueue(item.getId());
                return true;
            case R.id.delete:
                // The row leaves the screen before the presenter hears of it. For example,
                // deleting index 0 from a one-item list leaves size 0, so the empty message shows
                // at once.
                adapter.getValues().remove(index);
                adapter.notifyItemRemoved(index);
                if (adapter.getValues().size() == 0) showNoItemsFoundView();
                presenter.onClickDeletePlaylist(item);
                return true;
            default:
                return false;
        }
    }

    public interface OnListFragmentInteractionListener {
    }
}
