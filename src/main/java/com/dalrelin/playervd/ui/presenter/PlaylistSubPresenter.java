/*
 * Loads the videos of one stored playlist from FeedDb and turns the user's actions on a video into
 * FeedDb calls, reporting each asynchronous result back to the view. onStart and onClickRetryView
 * both go through fetchFeed, which shows progress and then either hands the list to the view or
 * shows the empty state. The queue, favorites and playlist handlers each pass FeedDb a callback
 * whose outcome becomes a toast, a chooser dialog or a popup player start. Every callback checks
 * the view field first, because onDestroy clears it along with feedDb, so results arriving after
 * teardown are dropped.
 */
package com.dalrelin.playervd.ui.presenter;

import android.content.Context;

import com.dalrelin.playervd.R;
import com.dalrelin.playervd.data.FeedDb;
import com.dalrelin.playervd.data.FeedDbSource;
import com.dalrelin.playervd.model.PlaylistItem;
import com.dalrelin.playervd.model.youtube.video.FeedItem;
import com.dalrelin.playervd.ui.contract.PlaylistSubContract;

import java.util.ArrayList;
import java.util.List;

public class PlaylistSubPresenter implements PlaylistSubContract.Presenter{

    /**
     * Cleared by onDestroy; each callback tests it before use, so a late result after teardown
     * does nothing.
     */
    private PlaylistSubContract.View view;

    /**
     * Obtained from FeedDbSource.getInstance and also handed to the popup player in the play-next
     * and play-now paths; onDestroy sets it to null, so the click handlers, which use it without a
     * check, must not run after teardown.
     */
    private FeedDb feedDb;

    /**
     * Selects both the feed that fetchFeed loads and the playlist that onClickDeleteFromPlaylist
     * removes from.
     */
    private final long playlistId;

    private final Context context;

    public PlaylistSubPresenter(Context context, PlaylistSubContract.View view, long playlistId){
        this.view = view;
        this.context = context;
        feedDb = FeedDbSource.getInstance(context);
        this.playlistId = playlistId;
    }

    @Override
    public void onStart() {
        fetchFeed();
    }

    /**
     * Shared by onStart and retry: with no view it does nothing, otherwise the progress view stays
     * up until FeedDb answers with a list or with no data.
     */
    private void fetchFeed(){
        if(view == null) return;
        view.showProgressView();

        feedDb.getPlaylistSubFeed(playlistId, new FeedDb.CallbackLoadData<List<FeedItem>>() {
            @Override
            public void onSuccess(List<FeedItem> data) {
                if(view == null) return;
                // An exception thrown while the view hides its loaders or binds the list is caught
                // and shown as the empty state instead of escaping the callback.
                try{
                    view.hideLoadingViews();
                    view.loadData(data);
                }catch (Exception e){
                    view.showNoItemsFoundView();
                }

            }

            @Override
            public void onDataNotAvailable() {
                if(view == null) return;
                view.showNoItemsFoundView();
            }
        });
    }

    @Override
    public void onDestroy() {
        view = null;
        feedDb = null;
    }

    @Override
    public void onClickRetryView() {
        fetchFeed();
    }

    @Override
    public void onClickAddToQueue(FeedItem model) {
        // Append to the end of the queue
        feedDb.addToQueue(model, FeedDbSource.PLAY_LAST, new FeedDb.CallbackAddToPlaylist() {
            @Override
            public void onDuplicateSongError(int position) {
                if(view == null) return;
                view.showToast(String.format(context.getString(R.string.toast_playlist_error_duplicate_video), context.getString(R.string.title_playing_queue)));
            }

            @Override
            public void onSuccess(int position) {
                if(view == null) return;
                view.showToast(context.getString(R.string.toast_playlist_video_add_success));
            }
        });
    }

    @Override
    public void onClickPlayNext(FeedItem model) {
        // Play after the current item
        feedDb.addToQueue(model, FeedDbSource.PLAY_NEXT, new FeedDb.CallbackAddToPlaylist() {
            @Override
            public void onDuplicateSongError(int index) {
                if(view == null) return;
                // A duplicate in the queue still opens the player at the index FeedDb reports,
                // only without the success toast; the first argument is false here and true in
                // onClickPlayNow.
                view.startPopupVideoPlayer(false, feedDb, index);
            }

            @Override
            public void onSuccess(int index) {
                if(view == null) return;
                view.showToast(context.getString(R.string.toast_playlist_video_add_success));
                view.startPopupVideoPlayer(false, feedDb, index);
            }
        });
    }

    @Override
    public void onClickPlayNow(FeedItem model) {
        // Play immediately
        feedDb.addToQueue(model, FeedDbSource.PLAY_NOW, new FeedDb.CallbackAddToPlaylist() {
            @Override
            public void onDuplicateSongError(int index) {
                if(view == null) return;
                // Duplicate and success are handled identically: both open the player at the
                // returned index.
                view.startPopupVideoPlayer(true, feedDb, index);
            }

            @Override
            public void onSuccess(int index) {
                if(view == null) return;
                view.startPopupVideoPlayer(true, feedDb, index);
            }
        });
    }

    @Override
    public void onClickAddToFavorite(FeedItem model) {
        feedDb.addToFavList(model, new FeedDb.CallbackAddToPlaylist() {
            @Override
            public void onDuplicateSongError(int position) {
                if(view == null) return;
                view.showToast(String.format(context.getString(R.string.toast_playlist_error_duplicate_video), context.getString(R.string.title_favorites)));
            }

            @Override
            public void onSuccess(int position) {
                if(view == null) return;
                view.showToast(context.getString(R.string.toast_playlist_video_add_success));
            }

        });
    }

    @Override
    public void onClickAddToPlayList(FeedItem model) {
        // The chooser dialog opens in both outcomes; with no stored playlists it gets an empty
        // list rather than none at all.
        feedDb.getPlayLists(new FeedDb.CallbackLoadData<List<PlaylistItem>>() {
            @Override
            public void onSuccess(List<PlaylistItem> data) {
                if(view == null) return;
                view.showPlaylistChooserDialog(model, data);
            }

            @Override
            public void onDataNotAvailable() {
                if(view == null) return;
                view.showPlaylistChooserDialog(model, new ArrayList<PlaylistItem>());
            }
        });
    }

    @Override
    public void onClickAddToSelectedPlaylist(FeedItem feedItem, final PlaylistItem playlistItem) {
        feedDb.addToPlaylist(feedItem, playlistItem, new FeedDb.CallbackAddToPlaylist() {
            @Override
            public void onDuplicateSongError(int position) {
                if(view == null) return;
                // Unlike the queue and favorites messages, this one fills the format with the
                // chosen playlist's own name, captured through the final parameter.
                view.showToast(String.format(context.getString(R.string.toast_playlist_error_duplicate_video), playlistItem.getName()));
            }

            @Override
            public void onSuccess(int position) {
                if(view == null) return;
                view.showToast(context.getString(R.string.toast_playlist_video_add_success));
            }

        });
    }

    @Override
    public void onClickAddToNewPlaylist(FeedItem feedItem, String playlistName) {
        // Here the duplicate error is about the new playlist's name, so its message takes no
        // argument.
        feedDb.addToNewPlaylist(feedItem, playlistName, new FeedDb.CallbackAddToNewPlaylist() {
            @Override
            public void onDuplicatePlaylistError() {
                if(view == null) return;
                view.showToast(context.getString(R.string.toast_playlist_error_duplicate_name));
            }

            @Override
            public void onSuccess() {
                if(view == null) return;
                view.showToast(context.getString(R.string.toast_playlist_video_add_success));
            }

        });
    }

    @Override
    public void onClickDeleteFromPlaylist(FeedItem model) {
        // Removes the item from the playlist given by playlistId; neither outcome updates the view
        // in this presenter.
        feedDb.deleteFromPlaylist(playlistId, model, new FeedDb.CallbackDeleteItem() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFeedNotFound() {

            }
        });
    }
}
