/*
 * Shows the videos of one category in a vertical list and forwards user actions to a
 * CategorisedFeedPresenter. The presenter calls back into the view methods here to fill the list,
 * switch the loading, empty and retry views, show toasts, offer playlist dialogs and start the
 * popup player. The category id and title arrive as fragment arguments and are read in onCreate.
 * They feed the presenter built in onActivityCreated, together with any items saved in the
 * instance state. After onDetach the presenter field is null, so every click handler checks it
 * before delegating.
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
import com.dalrelin.playervd.ui.contract.CategorisedFeedContract;
import com.dalrelin.playervd.ui.presenter.CategorisedFeedPresenter;
import com.dalrelin.playervd.youtube.MediaUtils;

import java.util.ArrayList;
import java.util.List;

public class CategorisedFeedFragment extends Fragment implements PopularFeedAdapter.Callback
        , CategorisedFeedContract.View {
    /**
     * Bundle key under which the adapter's current rows are saved and restored across recreation,
     * separate from the two argument keys.
     */
    private static final String ARG_DATA = "arg_data";
    private static final String ARG_CATEGORY_ID = "arg_category_id";
    private static final String ARG_CATEGORY_TITLE = "arg_category_title";

    /**
     * Index checked when the playlist chooser opens, and the starting value of
     * selectedPlaylistItemIndex.
     */
    private static final int DEFAULT_PLAYLIST_INDEX = 0;


    private ProgressBar progressBar1;
    private Button retryButton1;
    private TextView noItemsFoundTextView1;
    private PopularFeedAdapter adapter;
    private CategorisedFeedContract.Presenter presenter;
    private String categoryId;
    private String categoryTitle;
    /**
     * Set to the row picked in the chooser just before the presenter is called; the chooser itself
     * still opens with DEFAULT_PLAYLIST_INDEX checked.
     */
    private int selectedPlaylistItemIndex = DEFAULT_PLAYLIST_INDEX;

    public CategorisedFeedFragment() {
    }

    /**
     * Id and title go into the arguments bundle rather than fields, so they survive when the
     * system recreates the fragment through the empty constructor.
     */
    public static CategorisedFeedFragment newInstance(String categoryId, String categoryTitle) {
        final CategorisedFeedFragment fragment = new CategorisedFeedFragment();
        final Bundle bundle = new Bundle();
        bundle.putString(ARG_CATEGORY_ID, categoryId);
        bundle.putString(ARG_CATEGORY_TITLE, categoryTitle);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields stay null and are passed to the presenter as null.
        if (getArguments() != null) {
            categoryId = getArguments().getString(ARG_CATEGORY_ID);
            categoryTitle = getArguments().getString(ARG_CATEGORY_TITLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_categorised_list, container, false);
        final Context context = view.getContext();
        // Glide request manager tied to this fragment, handed to the adapter for loading row
        // images.
        final RequestManager requestManager = Glide.with(this);

        progressBar1 = (ProgressBar) view.findViewById(R.id.progressBar1);
        retryButton1 = (Button) view.findViewById(R.id.retryButton1);
        noItemsFoundTextView1 = (TextView) view.findViewById(R.id.noItemFoundTextView1);
        final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter starts empty; rows arrive later through loadData.
        adapter = new PopularFeedAdapter(new ArrayList<FeedItem>(), this, requestManager);
        recyclerView.setAdapter(adapter);
        retryButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The presenter is null before onActivityCreated and after onDetach, so a click
                // then does nothing.
                if (presenter == null)
                    return;
                presenter.onClickRetryView();
            }
        });
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // On a fresh start the presenter gets an empty list. After recreation it gets the rows
        // written by onSaveInstanceState, for example the 20 rows that were on screen.
        final List<FeedItem> items = savedInstanceState != null ?
                savedInstanceState.<FeedItem>getParcelableArrayList(ARG_DATA) : new ArrayList<FeedItem>();
        presenter = new CategorisedFeedPresenter(getActivity(), this, categoryId, items,
                categoryTitle);
        // onActivityCreated runs after onCreateView, so any view callback triggered by onStart
        // finds the widgets already looked up.
        presenter.onStart();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Ends the presenter's work and drops the reference, which the click and dialog handlers
        // treat as the signal to do nothing.
        presenter.onDestroy();
        presenter = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores whatever the adapter holds so that onActivityCreated can hand it back to a new
        // presenter.
        if (adapter != null)
            outState.putParcelableArrayList(ARG_DATA, (ArrayList<FeedItem>) adapter.getValues());
    }


    @Override
    public void loadData(List<FeedItem> values) {
        // Ignored if called before onCreateView has built the adapter.
        if (adapter != null)
            adapter.addItems(values);
    }

    /**
     * Each of the four state methods sets all three status widgets. One call therefore fully
     * decides which of progress, empty message or retry is visible, or that none is.
     */
    @Override
    public void showProgressView() {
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
        // With no playlists there is nothing to choose, so the user goes straight to naming a new
        // one.
        if (playlistItemList.size() == 0)
            showDialogNewPlaylist(feedItem);
        else {
            // Labels are built in list order, so a label's index matches the PlaylistItem index.
            // For example, playlists Rock and Jazz give labels [Rock, Jazz], and picking index 1
            // passes the Jazz item.
            final CharSequence[] stringsPlaylistItemList = new CharSequence[playlistItemList.size()];
            {
                int i = 0;
                for (PlaylistItem playlistItem : playlistItemList)
                    stringsPlaylistItemList[i++] = playlistItem.getName();
            }

            new MaterialDialog.Builder(getActivity())
                    .title(R.string.dialog_title_add_to_playlist)
                    .items(stringsPlaylistItemList)
                    .itemsCallbackSingleChoice(DEFAULT_PLAYLIST_INDEX, new MaterialDialog.ListCallbackSingleChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                            // The boolean tells the dialog whether the choice is accepted; with no
                            // presenter nothing is added and false is returned.
                            if (presenter == null)
                                return false;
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
                            // The neutral button leaves the chooser and opens the free-text
                            // dialog, where a new playlist name is entered instead.
                            if (presenter == null)
                                return;
                            showDialogNewPlaylist(feedItem);

                        }
                    })
                    .show();
        }
    }

    @Override
    public void startPopupVideoPlayer(boolean isPlayNow, FeedDb feedDb, int position) {
        // Only the play-now path uses position.
        if (isPlayNow)
            MediaUtils.playVideoNow(getContext(), feedDb, position);
        else
            MediaUtils.playVideoNext(getContext(), feedDb);
    }


    /**
     * Asks for a playlist name in an AlertDialog built on the dialog_single_input layout, and on
     * Create hands the video and the trimmed name to the presenter.
     */
    private void showDialogNewPlaylist(final FeedItem feedItem) {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();

        alertDialog.setTitle(getString(R.string.dialog_title_new_playlist));

        View content = View.inflate(getActivity(), R.layout.dialog_single_input, null);
        final EditText nameEditText = (EditText) content.findViewById(R.id.nameEditText);

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.dialog_button_create), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (presenter == null)
                    return;
                // Trimming makes a name of only spaces count as empty: "  " gives the error toast,
                // while " Mix " is sent as "Mix".
                String name = nameEditText.getText().toString().trim();
                if (!TextUtils.isEmpty(name))
                    presenter.onClickAddToNewPlaylist(feedItem, name);
                else
                    showToast(getString(R.string.toast_error_empty_playlist_name));
            }
        });
        // Cancel needs no action of its own; the AlertDialog dismisses itself.
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.dialog_button_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        alertDialog.setView(content);
        alertDialog.show();
    }

    /**
     * A plain tap on a row behaves like the Play now menu entry; position is not used.
     */
    @Override
    public void onClickItem(FeedItem feedItem, int position) {
        if (presenter == null)
            return;
        presenter.onClickPlayNow(feedItem);
    }

    @Override
    public boolean onClickFeedMenu(MenuItem menuItem, FeedItem feedItem, int position) {
        if (presenter == null)
            return false;
        // Each handled menu id returns true; unknown ids, and any click while the presenter is
        // null, return false.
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
            default:
                return false;
        }
    }

    public interface OnFragmentInteractionListener {
    }
}
