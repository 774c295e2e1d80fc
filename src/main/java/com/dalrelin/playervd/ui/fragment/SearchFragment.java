/*
 * Shows search results for a keyword as a scrolling list and hands each user action to a
 * SearchPresenter, which answers through the SearchContract.View methods to fill the list, switch
 * status views, open playlist dialogs and start playback. The keyword arrives as a fragment
 * argument that onCreate reads. onCreateView builds the views and the adapter, and the presenter
 * is created only in onActivityCreated, so it is constructed after the query has been read. The
 * presenter field is null before that and after onDetach, and the click and dialog handlers return
 * early while it is null. The adapter, the three status views and the presenter are state shared
 * between lifecycle callbacks and presenter callbacks.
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
import com.bumptech.glide.RequestManager;
import com.dalrelin.playervd.R;
import com.dalrelin.playervd.data.FeedDb;
import com.dalrelin.playervd.model.PlaylistItem;
import com.dalrelin.playervd.model.youtube.video.FeedItem;
import com.dalrelin.playervd.ui.adapter.PopularFeedAdapter;
import com.dalrelin.playervd.ui.contract.SearchContract;
import com.dalrelin.playervd.ui.presenter.SearchPresenter;
import com.dalrelin.playervd.youtube.MediaUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SearchFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SearchFragment extends Fragment implements
        PopularFeedAdapter.Callback, SearchContract.View {

    /**
     * Row preselected in the playlist chooser and the starting value of selectedPlaylistItemIndex;
     * 0 is the first playlist in the list.
     */
    private static final int DEFAULT_PLAYLIST_INDEX = 0;
    /**
     * Bundle key under which newInstance stores the keyword and onCreate reads it back.
     */
    private static final String ARG_SEARCH_KEYWORD = "arg_search_keyword";

    private PopularFeedAdapter adapter;
    private SearchPresenter presenter;

    private ProgressBar progressBar;
    private Button retryButton;
    private TextView noItemsFoundTextView;

    /**
     * Keyword taken from the arguments and passed unchanged to the presenter constructor; it stays
     * null when the fragment has no arguments.
     */
    private String query;

    /**
     * Last row picked in the playlist chooser; it is overwritten on each selection and used to
     * look up the PlaylistItem sent to the presenter.
     */
    private int selectedPlaylistItemIndex = DEFAULT_PLAYLIST_INDEX;

    public SearchFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param searchKeyword
     * @return A new instance of fragment SearchFragment.
     */
    public static SearchFragment newInstance(String searchKeyword) {
        // The keyword goes into the arguments rather than a field, so it survives when the
        // framework recreates the fragment through the empty constructor.
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SEARCH_KEYWORD, searchKeyword);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment built with the plain constructor has no arguments, which leaves query null.
        if (getArguments() != null) {
            query = getArguments().getString(ARG_SEARCH_KEYWORD);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_search, container, false);

        Context context = view.getContext();
        // Glide request manager bound to this fragment's lifecycle and handed to the adapter for
        // image loading.
        RequestManager reqManager = Glide.with(this);

        progressBar = view.findViewById(R.id.progressBar1);
        retryButton = view.findViewById(R.id.retryButton1);
        noItemsFoundTextView = view.findViewById(R.id.noItemFoundTextView1);

        RecyclerView rv = view.findViewById(R.id.list);
        rv.setLayoutManager(new LinearLayoutManager(context));
        // The adapter starts empty because results arrive later through loadData, which appends
        // them.
        adapter = new PopularFeedAdapter(new ArrayList<FeedItem>(), this, reqManager);
        rv.setAdapter(adapter);

        // Retry asks the presenter to repeat the failed load, and the click is ignored while no
        // presenter exists.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (presenter == null) {
                    return;
                }

                presenter.onClickRetryView();
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The presenter gets the activity, this fragment as its view and the initial keyword, and
        // onStart starts its work.
        presenter = new SearchPresenter(getActivity(), this, query);
        presenter.onStart();
    }

    /**
     * Submit search query
     *
     * @param searchQuery
     */
    public void onSubmitSearchQuery(String searchQuery) {
        // Before onActivityCreated there is no presenter and the new query is dropped.
        if (presenter == null) {
            return;
        }

        // Clearing first keeps the old results apart from the new ones, because loadData only
        // appends.
        adapter.clearItems();
        presenter.onSubmitSearchQuery(searchQuery);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the presenter and nulls it, so later clicks and dialog callbacks see null and
        // return.
        presenter.onDestroy();
        presenter = null;
    }

    @Override
    public void loadData(List<FeedItem> items) {
        // The adapter is null until onCreateView has run, so results that arrive earlier are
        // discarded.
        if (adapter == null) {
            return;
        }

        adapter.addItems(items);
    }

    @Override
    public void showProgressView() {
        // Each of the four status methods sets all three views, so at most one is visible:
        // progress, retry, no-items, or none for hideLoadingViews.
        progressBar.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.GONE);
        noItemsFoundTextView.setVisibility(View.GONE);
    }

    @Override
    public void hideLoadingViews() {
        progressBar.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
        noItemsFoundTextView.setVisibility(View.GONE);
    }

    @Override
    public void showNoItemsFoundView() {
        progressBar.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
        noItemsFoundTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showRetryView() {
        progressBar.setVisibility(View.GONE);
        retryButton.setVisibility(View.VISIBLE);
        noItemsFoundTextView.setVisibility(View.GONE);
    }

    @Override
    public void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showPlaylistChooserDialog(final FeedItem feedItem,
                                          final List<PlaylistItem> playlistItemList) {
        // With no playlists there is nothing to choose from, so the user goes straight to naming a
        // new one.
        if (playlistItemList.size() == 0) {
            showDialogNewPlaylist(feedItem);
            return;
        }

        // Names are copied in list order, so the dialog index maps straight back to
        // playlistItemList; for example, picking the third row gives which = 2 and
        // playlistItemList.get(2).
        CharSequence[] items = new CharSequence[playlistItemList.size()];
        int i = 0;
        for (PlaylistItem item : playlistItemList) {
            items[i++] = item.getName();
        }

        new MaterialDialog.Builder(getActivity())
                .title(R.string.dialog_title_add_to_playlist)
                .items(items)
                .itemsCallbackSingleChoice(DEFAULT_PLAYLIST_INDEX, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        if (presenter == null) {
                            return false;
                        }

                        // Returns true once the choice has been sent to the presenter, and false
                        // when there is no presenter.
                        selectedPlaylistItemIndex = which;
                        presenter.onClickAddToSelectedPlaylist(feedItem,
                                playlistItemList.get(selectedPlaylistItemIndex));
                        return true;
                    }
                })
                .positiveText(R.string.dialog_button_add)
                .negativeText(R.string.dialog_button_cancel)
                .neutralText(R.string.dialog_buton_create)
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (presenter == null) {
                            return;
                        }

                        // The Create button opens the new-playlist dialog for the same item
                        // instead of adding it to an existing playlist.
                        showDialogNewPlaylist(feedItem);
                    }
                })
                .show();
    }

    @Override
    public void startPopupVideoPlayer(boolean addAsFirstItem, FeedDb feedDb,
                                      int position) {
        // true plays the item at once from position; false only queues it to play next.
        if (addAsFirstItem) {
            MediaUtils.playVideoNow(getContext(), feedDb, position);
        } else {
            MediaUtils.playVideoNext(getContext(), feedDb);
        }
    }

    /**
     * Asks for a playlist name in a single text field; Create trims the text and sends it to the
     * presenter, so "  Road  " becomes "Road", and an empty or blank name shows an error toast
     * instead.
     */
    private void showDialogNewPlaylist(final FeedItem feedItem) {
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setTitle(getString(R.string.dialog_title_new_playlist));

        final View view = View.inflate(getActivity(), R.layout.dialog_single_input, null);
        final EditText nameEditText = view.findViewById(R.id.nameEditText);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.dialog_button_create), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (presenter == null) {
                    return;
                }

                String name = nameEditText.getText().toString().trim();
                if (!TextUtils.isEmpty(name)) {
                    presenter.onClickAddToNewPlaylist(feedItem, name);
                } else {
                    showToast(getString(R.string.toast_error_empty_playlist_name));
                }
            }
        });

        // Cancel only closes the dialog, and the presenter is not called.
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.dialog_button_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
            }
        });

        dialog.setView(view);
        dialog.show();
    }

    /**
     * Tapping a row plays the item at once, the same as the Play now menu entry; the position is
     * not used.
     */
    @Override
    public void onClickItem(FeedItem feedItem, int position) {
        if (presenter == null) {
            return;
        }

        presenter.onClickPlayNow(feedItem);
    }

    /**
     * Maps each overflow menu entry to one presenter call and returns true when handled; an
     * unknown id, or no presenter, returns false.
     */
    @Override
    public boolean onClickFeedMenu(MenuItem menuItem, FeedItem feedItem, int position) {
        if (presenter == null) {
            return false;
        }

        switch (menuItem.getItemId()) {
            case R.id.addToFavorite:
                presenter.onClickAddToFavorite(feedItem);
                return true;
            case R.id.addToPlayList:
                presenter.onClickAddToPlayList(feedItem);
                return true;
            case R.id.addToQueue:
                presenter.onClickAddToQueue(feedItem);
                return true;
            case R.id.playNext:
                presenter.onClickPlayNext(feedItem);
                return true;
            case R.id.playNow:
                presenter.onClickPlayNow(feedItem);
                return true;
        }

        return false;
    }

    public interface OnFragmentInteractionListener {
    }
}
