/*
 * Presents the favourites stored on the device and the actions for each item, all through the
 * shared FeedDb instance. onStart and the retry view both go through fetchFeed, which shows
 * progress, asks FeedDb for favourites, and then either loads them or shows the no-items view. The
 * queue, playlist and play actions match CategorisedFeedPresenter's, reporting back through toasts
 * or the popup player. Each callback returns early once onDestroy has cleared the view.
 */
package com.dalrelin.playervd.ui.presenter;

import android.content.Context;

import com.dalrelin.playervd.R;
import com.dalrelin.playervd.data.FeedDb;
import com.dalrelin.playervd.data.FeedDbSource;
import com.dalrelin.playervd.model.PlaylistItem;
import com.dalrelin.playervd.model.youtube.video.FeedItem;
import com.dalrelin.playervd.ui.contract.FavListContract;

import java.util.ArrayList;
import java.util.List;

public class FavListPresenter implements FavListContract.Presenter {

    private final Context context;
    /**
     * Nulled in onDestroy; every FeedDb callback checks it before touching the UI.
     */
    private FavListContract.View view;
    /**
     * Shared data source from FeedDbSource.getInstance. It is nulled in onDestroy and used without
     * a check by the action methods, so those must run before teardown.
     */
    private FeedDb feedDb;

    public FavListPresenter(Context context, FavListContract.View view) {
        this.view = view;
        this.context = context;
        this.feedDb = FeedDbSource.getInstance(context);
    }

    @Override
    public void onStart() {
        fetchFeed();
    }

    /**
     * No network is involved, so there is no error toast: favourites that are missing or empty end
     * on the no-items view through onDataNotAvailable.
     */
    private void fetchFeed() {
        if (view == null)
            return;

        view.showProgressView();
        feedDb.getFavList(new FeedDb.CallbackLoadData<List<FeedItem>>() {
            @Override
            public void onSuccess(List<FeedItem> feedItemList) {
                if (view == null)
                    return;
                // Progress is hidden before the list is loaded, and only on success; the no-items
                // path replaces it directly.
                view.hideLoadingViews();
                view.loadData(feedItemList);
            }

            @Override
            public void onDataNotAvailable() {
                if (view == null)
                    return;
                view.showNoItemsFoundView();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Releases both references so callbacks still in flight cannot reach the view and the
        // presenter holds no database reference.
        view = null;
        feedDb = null;
    }

    @Override
    public void onClickRetryView() {
        fetchFeed();
    }

    @Override
    public void onClickAddToQueue(FeedItem feedItem) {
        // Append to the playing queue
        feedDb.addToQueue(feedItem, FeedDbSource.PLAY_LAST, new FeedDb.CallbackAddToPlaylist() {
            @Override
            public void onDuplicateSongError(int position) {
                if (view == null)
                    return;
                view.showToast(String.format(context.getString(R.string.toast_playlist_error_duplicate_video), context.getString(R.string.title_playing_queue)));
            }

            @Override
            public void onSuccess(int position) {
                if (view == null)
                    return;
                view.showToast(context.getString(R.string.toast_playlist_video_add_success));
            }
        });
    }

    @Override
    public void onClickPlayNext(FeedItem feedItem) {
        // Queues the item to play next and opens the popup player at the reported position even
        // when it was already queued; the toast appears only for a fresh add.
        feedDb.addToQueue(feedItem, FeedDbSource.PLAY_NEXT, new FeedDb.CallbackAddToPlaylist() {
            @Override
            public void onDuplicateSongError(int position) {
                if (view == null)
                    return;
                view.startPopupVideoPlayer(false, feedDb, position);
            }

            @Override
            public void onSuccess(int position) {
                if (view == null)
                    return;
                view.showToast(context.getString(R.string.toast_playlist_video_add_success));
                view.startPopupVideoPlayer(false, feedDb, position);
            }
        });
    }

    @Override
    public void onClickPlayNow(FeedItem feedItem) {
        // Play-now passes true to the player and shows no toast, whether the item was newly queued
        // or found there already.
        feedDb.addToQueue(feedItem, FeedDbSource.PLAY_NOW, new FeedDb.CallbackAddToPlaylist() {
            @Override
            public void onDuplicateSongError(int position) {
                if (view == null)
                    return;
                view.startPopupVideoPlayer(true, feedDb, position);
            }

            @Override
            public void onSuccess(int position) {
                if (view == null)
                    return;
                view.startPopupVideoPlayer(true, feedDb, position);
            }
        });
    }

    @Override
    public void onClickAddToPlayList(final FeedItem feedItem) {
        // An empty playlist store still opens the chooser, with an empty list, so the dialog
        // always appears.
        feedDb.getPlayLists(new FeedDb.CallbackLoadData<List<PlaylistItem>>() {
            @Override
            public void onSuccess(List<PlaylistItem> playlistItems) {
                if (view == null)
                    return;
                view.showPlaylistChooserDialog(feedItem, playlistItems);
            }

            @Override
            public void onDataNotAvailable() {
                if (view == null)
                    return;
                view.showPlaylistChooserDialog(feedItem, new ArrayList<PlaylistItem>());
            }
        });
    }

    @Override
    public void onClickAddToSelectedPlaylist(final FeedItem feedItem, final PlaylistItem playlistItem) {
        // The duplicate message names the chosen playlist. The position FeedDb passes back is
        // ignored in both outcomes.
        feedDb.addToPlaylist(feedItem, playlistItem, new FeedDb.CallbackAddToPlaylist() {
            @Override
            public void onDuplicateSongError(int position) {
                if (view == null)
                    return;
                view.showToast(String.format(context.getString(R.string.toast_playlist_error_duplicate_video), playlistItem.getName()));
            }

            @Override
            public void onSuccess(int position) {
                if (view == null)
                    return;
                view.showToast(context.getString(R.string.toast_playlist_video_add_success));
            }
        });
    }

    @Override
    public void onClickAddToNewPlaylist(FeedItem feedItem, String playlistName) {
        // A playlist name that already exists gets its own toast, separate from the
        // duplicate-video case.
        feedDb.addToNewPlaylist(feedItem, playlistName, new FeedDb.CallbackAddToNewPlaylist() {
            @Override
            public void onDuplicatePlaylistError() {
                if (view == null)
                    return;
                view.showToast(context.getString(R.string.toast_playlist_error_duplicate_name));
            }

            @Override
            public void onSuccess() {
                if (view == null)
                    return;
                view.showToast(context.getString(R.string.toast_playlist_video_add_success));
            }
        });
    }

    @Override
    public void onClickDeleteFromFavorite(FeedItem feedItem) {
        // Removes the item from favourites through FeedDb. Neither outcome sends anything to the
        // view, so the list shown stays as it is.
        feedDb.deleteFromFavorites(feedItem, new FeedDb.CallbackDeleteItem() {
            @Override
            public void onFeedNotFound() {

            }

            @Override
            public void onSuccess() {

            }
        });
    }
}
