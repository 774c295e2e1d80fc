/*
 * Drives the account screen. It loads a list of account items from the shared FeedDb and passes
 * play, queue, favorite and playlist actions on to FeedDb. Each asynchronous callback becomes a
 * view update, a toast or a popup-player start. onStart and onClickRetryView run the same load,
 * which shows progress first and then either the data or an empty state. onDestroy clears view and
 * feedDb, and each non-empty callback checks view first, so a result that arrives after teardown
 * is dropped. Most callbacks for actions that change data call refreshUI, so the screen shows the
 * new state.
 */
package com.dalrelin.playervd.ui.presenter;

import android.content.Context;
import android.content.Intent;

import com.dalrelin.playervd.R;
import com.dalrelin.playervd.data.FeedDb;
import com.dalrelin.playervd.data.FeedDbSource;
import com.dalrelin.playervd.model.MyAccountItem;
import com.dalrelin.playervd.model.PlaylistItem;
import com.dalrelin.playervd.model.youtube.video.FeedItem;
import com.dalrelin.playervd.ui.contract.MyAccountContract;
import com.dalrelin.playervd.youtube.BasicYTPlayerService;

import java.util.ArrayList;
import java.util.List;

public class MyAccountPresenter implements MyAccountContract.Presenter {

    /**
     * Cleared by onDestroy. Every callback tests it before touching the screen, so it also serves
     * as the "still attached" flag.
     */
    private MyAccountContract.View view;
    /**
     * Used only after the view check passes, to look up toast strings and to stop the player
     * service.
     */
    private final Context context;
    /**
     * Shared instance from FeedDbSource. Every action here goes through it, and it is also handed
     * to the popup player.
     */
    private FeedDb feedDb;

    public MyAccountPresenter(Context context, MyAccountContract.View myAccountView) {
        this.view = myAccountView;
        this.context = context;
        feedDb = FeedDbSource.getInstance(context);
    }

    @Override
    public void onStart(){
        fetchFeed();
    }

    @Override
    public void onDestroy() {
        view = null;
        feedDb = null;
    }

    /**
     * Shared by onStart and onClickRetryView. It returns at once when the view is gone. Otherwise
     * it shows progress and asks FeedDb for the account data.
     */
    private void fetchFeed(){
        if(view == null){
            return;
        }

        view.showProgressView();
        feedDb.getMyAccountData(new FeedDb.CallbackLoadData<List<MyAccountItem>>() {
            @Override
            public void onSuccess(List<MyAccountItem> myAccountItemList) {
                // Checked again here because onDestroy may have cleared view between the request
                // and this answer.
                if(view == null){
                    return;
                }
                // Loading views are hidden before loadData, so progress is gone by the time the
                // list is filled.
                view.hideLoadingViews();
                view.loadData(myAccountItemList);
            }

            @Override
            public void onDataNotAvailable() {
                if(view == null){
                    return;
                }
                // No data swaps the progress view for the empty state directly.
                view.showNoItemsFoundView();
            }
        });
    }

    @Override
    public void onClickRetryView(){
        fetchFeed();
    }

    /**
     * Play-all always opens the player at position 0, with the first flag true as play-now uses.
     * An empty playlist only refreshes the screen and shows a toast.
     */
    @Override
    public void onClickPlayAllFromPlaylist(long playlistId){
        feedDb.playAllFromPlaylist(playlistId, new FeedDb.CallbackPlayAllFromPlaylist() {
            @Override
            public void onSuccess() {
                if(view == null){
                    return;
                }
                view.refreshUI();
                view.startPopupVideoPlayer(true,feedDb,0);
            }

            @Override
            public void onErrorEmptyPlaylist() {
                if(view == null){
                    return;
                }
                view.refreshUI();
                view.showToast(context.getString(R.string.toast_error_empty_playlist));
            }
        });
    }

    /**
     * Deletes by the playlist's id. Success refreshes the screen, while a playlist that isn't
     * found only shows the not-found toast and does not refresh.
     */
    @Override
    public void onClickDeletePlaylist(PlaylistItem playlistItem) {
        feedDb.deletePlaylist(playlistItem.getId(), new FeedDb.CallbackDeleteItem() {
            @Override
            public void onSuccess() {
                if(view == null){
                    return;
                }
                view.refreshUI();
            }

            @Override
            public void onFeedNotFound() {
                if(view == null){
                    return;
                }
                view.showToast(context.getString(R.string.toast_item_not_found));
            }
        });
    }

    /**
     * Every play-now action in these presenters passes PLAY_NOW to addToQueue. The player starts
     * at the position that addToQueue reports.
     */
    @Override
    public void onClickPlayNow(FeedItem feedItem){
        feedDb.addToQueue(feedItem, FeedDbSource.PLAY_NOW, new FeedDb.CallbackAddToPlaylist() {
            @Override
            public void onSuccess(int position) {
                if(view == null){
                    return;
                }
                view.refreshUI();
                view.startPopupVideoPlayer(true,feedDb,position);
            }

            // A video already in the queue still plays. The player is started with the position
            // reported for the duplicate, just as on success.
            @Override
            public void onDuplicateSongError(int position) {
                if(view == null){
                    return;
                }
                view.refreshUI();
                view.startPopupVideoPlayer(true,feedDb,position);
            }
        });
    }

    /**
     * Play-next passes false as the first player argument, unlike play-now, and still starts the
     * popup player at the reported position. Success also shows a toast, while a duplicate skips
     * the toast but still refreshes and starts the player.
     */
    @Override
    public void onClickPlayNext(FeedItem feedItem) {
        feedDb.addToQueue(feedItem, FeedDbSource.PLAY_NEXT, new FeedDb.CallbackAddToPlaylist() {
            @Override
            public void onSuccess(int position) {
                if(view == null){
                    return;
                }
                view.refreshUI();
                view.showToast(context.getString(R.string.toast_playlist_video_add_success));
                view.startPopupVideoPlayer(false,feedDb,position);
            }

            @Override
            public void onDuplicateSongError(int position) {
                if(view == null){
                    return;
                }
                view.refreshUI();
                view.startPopupVideoPlayer(false,feedDb,position);
            }
        });
    }

    /**
     * Adds at the end through PLAY_LAST and never starts the player. Success refreshes the screen
     * and shows a toast.
     */
    @Override
    public void onClickAddToQueue(FeedItem feedItem) {
        feedDb.addToQueue(feedItem, FeedDbSource.PLAY_LAST, new FeedDb.CallbackAddToPlaylist() {
            @Override
            public void onSuccess(int position) {
                if(view == null){
                    return;
                }
                view.refreshUI();
                view.showToast(context.getString(R.string.toast_playlist_video_add_success));
            }

            @Override
            public void onDuplicateSongError(int position) {
                if(view == null){
                    return;
                }
                // The duplicate message is a format string with one argument, here the
                // playing-queue title. The favorites and selected-playlist handlers fill the same
                // string with their own target name.
                view.showToast(String.format(context.getString(R.string.toast_playlist_error_duplicate_video),context.getString(R.string.title_playing_queue)));
            }
        });
    }

    /**
     * Removal has four outcomes. A plain removal does nothing here. Removing the active video or
     * emptying the queue stops BasicYTPlayerService. An item that isn't found shows a toast.
     */
    @Override
    public void onClickDeleteFromQueue(FeedItem feedItem) {
        feedDb.removeFromQueue(feedItem, new FeedDb.CallbackRemoveFromQueue() {

            @Override
            public void onRemoveFeed() {

            }

            @Override
            public void onRemoveActiveFeed() {
                if(view == null){
                    return;
                }

                // The service is stopped through context, but only while the view is still
                // attached, because of the check above.
                context.stopService(new Intent(context, BasicYTPlayerService.class));
            }

            @Override
            public void onFeedNotFoundError() {
                if(view == null){
                    return;
                }

                view.showToast(context.getString(R.string.toast_item_not_found));
            }

            @Override
            public void onEmptyQueue(){
                if(view == null){
                    return;
                }
                // Unlike removing the active item, emptying the queue also refreshes the screen
                // before the service is stopped.
                view.refreshUI();
                context.stopService(new Intent(context, BasicYTPlayerService.class));
            }
        });
    }

    /**
     * Favorites reuse the add-to-playlist callback. The reported position is ignored in both
     * branches.
     */
    @Override
    public void onClickAddToFavorite(FeedItem feedItem){
        feedDb.addToFavList(feedItem, new FeedDb.CallbackAddToPlaylist() {
            @Override
            public void onSuccess(int position) {
                if(view == null){
                    return;
                }
                view.refreshUI();
                view.showToast(context.getString(R.string.toast_playlist_video_add_success));
            }

            @Override
            public void onDuplicateSongError(int position) {
                if(view == null){
                    return;
                }
                // Same duplicate format string, filled with the favorites title.
                view.showToast(String.format(context.getString(R.string.toast_playlist_error_duplicate_video),context.getString(R.string.title_favorites)));
            }
        });
    }

    /**
     * Same outcome split as playlist deletion: refresh on success, toast only when the item isn't
     * found.
     */
    @Override
    public void onClickDeleteFromFavorite(FeedItem feedItem) {
        feedDb.deleteFromFavorites(feedItem, new FeedDb.CallbackDeleteItem() {
            @Override
            public void onSuccess() {
                if(view == null){
                    return;
                }
                view.refreshUI();
            }

            @Override
            public void onFeedNotFound() {
                if(view == null){
                    return;
                }
                view.showToast(context.getString(R.string.toast_item_not_found));
            }
        });
    }

    /**
     * Appends every video of the playlist to the queue without starting the player. An empty
     * playlist gives a toast and no refresh.
     */
    @Override
    public void onClickAddAllToQueue(long playlistId) {
        feedDb.addAllFromPlaylistIntoQueue(playlistId, new FeedDb.CallbackAddAllFromPlaylist() {
            @Override
            public void onSuccess() {
                if(view == null){
                    return;
                }
                view.refreshUI();
                view.showToast(context.getString(R.string.toast_success_videos_added));
            }

            @Override
            public void onErrorEmptyPlaylist() {
                if(view == null){
                    return;
                }
                view.showToast(context.getString(R.string.toast_error_empty_playlist));
            }
        });
    }

    /**
     * Playlists are loaded only to fill the chooser dialog for this item. When none exist, the
     * dialog still opens, with a new empty list rather than not at all.
     */
    @Override
    public void onClickAddToPlayList(final FeedItem feedItem) {
        // feedItem is final so the anonymous callback can capture it and pass it on to the dialog.
        feedDb.getPlayLists(new FeedDb.CallbackLoadData<List<PlaylistItem>>() {
            @Override
            public void onSuccess(List<PlaylistItem> playlistEntryList) {
                if(view == null){
                    return;
                }
                view.showPlaylistChooserDialog(feedItem, playlistEntryList);
            }

            @Override
            public void onDataNotAvailable() {
                if(view == null){
                    return;
                }
                view.showPlaylistChooserDialog(feedItem, new ArrayList<PlaylistItem>());
            }
        });
    }

    /**
     * playlistItem is final because the duplicate branch reads its name, after the call returns,
     * to fill the duplicate message.
     */
    @Override
    public void onClickAddToSelectedPlaylist(final FeedItem feedItem, final PlaylistItem playlistItem) {
        feedDb.addToPlaylist(feedItem, playlistItem, new FeedDb.CallbackAddToPlaylist() {
            @Override
            public void onSuccess(int position) {
                if(view == null){
                    return;
                }
                view.refreshUI();
                view.showToast(context.getString(R.string.toast_playlist_video_add_success));
            }

            @Override
            public void onDuplicateSongError(int position) {
                if(view == null){
                    return;
                }
                view.showToast(String.format(context.getString(R.string.toast_playlist_error_duplicate_video),playlistItem.getName()));
            }
        });
    }

    /**
     * Creates a playlist named playlistName that holds feedItem. A name clash arrives as
     * onDuplicatePlaylistError and only shows the duplicate-name toast, with no refresh.
     */
    @Override
    public void onClickAddToNewPlaylist(FeedItem feedItem, String playlistName) {

        feedDb.addToNewPlaylist(feedItem, playlistName, new FeedDb.CallbackAddToNewPlaylist() {
            @Override
            public void onSuccess() {
                if(view == null){
                    return;
                }
                view.refreshUI();
                view.showToast(context.getString(R.string.toast_playlist_video_add_success));
            }

            @Override
            public void onDuplicatePlaylistError() {
                if(view == null){
                    return;
                }
                view.showToast(context.getString(R.string.toast_playlist_error_duplicate_name));
            }
        });
    }


}
