/*
 * Backs the playing-queue screen. It loads the queue from the shared FeedDb, shows it, and passes
 * queue, favorite and playlist actions on to FeedDb, mapping each callback to a toast or a
 * popup-player start. None of the callbacks here call refreshUI. The one reordering, play-next,
 * moves the item in the shown list directly and tells the view through moveViewItem. The active
 * video is found through the active feed id stored in AppPreference. onDestroy clears view and
 * feedDb, and non-empty callbacks drop results once view is null.
 */
package com.dalrelin.playervd.ui.presenter;

import android.content.Context;
import android.content.Intent;

import com.dalrelin.playervd.R;
import com.dalrelin.playervd.data.FeedDb;
import com.dalrelin.playervd.data.FeedDbSource;
import com.dalrelin.playervd.model.PlaylistItem;
import com.dalrelin.playervd.model.youtube.video.FeedItem;
import com.dalrelin.playervd.ui.contract.PlayingQueueContract;
import com.dalrelin.playervd.util.AppPreference;
import com.dalrelin.playervd.youtube.BasicYTPlayerService;

import java.util.ArrayList;
import java.util.List;

public class PlayingQueuePresenter implements PlayingQueueContract.Presenter {

    private PlayingQueueContract.View view;
    private final Context context;
    private FeedDb feedDb;
    /**
     * Read only by onClickPlayNext, to find which queued item is currently active.
     */
    private final AppPreference appPreference;

    public PlayingQueuePresenter(Context context, PlayingQueueContract.View playingQueueView){
        this.view = playingQueueView;
        this.context = context;
        feedDb = FeedDbSource.getInstance(context);
        appPreference = new AppPreference(context);
    }

    @Override
    public void onStart(){
        fetchFeed();
    }

    /**
     * Same load cycle as the other presenters, but for the playing queue: progress first, then the
     * list or the no-items view.
     */
    private void fetchFeed(){
        if(view == null){
            return;
        }
        view.showProgressView();
        feedDb.getPlayingQueue(new FeedDb.CallbackLoadData<List<FeedItem>>() {
            @Override
            public void onSuccess(List<FeedItem> itemList) {
                // Checked again because onDestroy may have run while FeedDb was loading.
                if(view == null){
                    return;
                }
                view.hideLoadingViews();
                view.loadData(itemList);
            }

            @Override
            public void onDataNotAvailable() {
                if(view == null){
                    return;
                }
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
    public void onClickRetryView(){
        fetchFeed();
    }

    /**
     * Appends with PLAY_LAST and reports the result only through toasts. Nothing here reloads the
     * shown list.
     */
    @Override
    public void onClickAddToQueue(FeedItem feedItem) {
        feedDb.addToQueue(feedItem, FeedDbSource.PLAY_LAST, new FeedDb.CallbackAddToPlaylist() {
            @Override
            public void onSuccess(int position) {
                if(view == null){
                    return;
                }
                view.showToast(context.getString(R.string.toast_playlist_video_add_success));
            }

            @Override
            public void onDuplicateSongError(int position) {
                if(view == null){
                    return;
                }
                view.showToast(String.format(context.getString(R.string.toast_playlist_error_duplicate_video),context.getString(R.string.title_playing_queue)));

            }
        });
    }

    /**
     * Here position is the item's index in itemList and must lie within the list. feedItem must be
     * the element at that index, because the entry is removed by index and feedItem is inserted in
     * its place. itemList is changed in place, and moveViewItem keeps the view in step with it.
     */
    @Override
    public void onClickPlayNext(List<FeedItem> itemList, FeedItem feedItem, int position) {
        // The active video is matched by local id against itemList, and the first match wins. If
        // nothing matches, activeFeedPosition stays -1.
        long currentActiveFeedId = appPreference.getActiveFeedId();

        // locate the currently active feed so the item can be moved right after it
        int activeFeedPosition = -1, i =0;
        for(FeedItem queuedItem : itemList){
            if(queuedItem.getLocalId() == currentActiveFeedId){
                activeFeedPosition = i;
                break;
            }
            i++;
        }

        // When no item matches the active id, or the tapped item is the active one, the list is
        // left as it is and only FeedDb is asked.
        if(activeFeedPosition > -1){
            if(activeFeedPosition != position){
                // Example: active at 2, tapped at 5. Index 5 is removed and the item is inserted
                // at 3, right after the active one, and the view moves 5 to 3.
                if(activeFeedPosition < position){
                    itemList.remove(position);
                    itemList.add(activeFeedPosition+1, feedItem);
                    view.moveViewItem(position, activeFeedPosition+1);
                }
                else{
                    itemList.remove(position);
                    itemList.add(activeFeedPosition, feedItem);
                    view.moveViewItem(position, activeFeedPosition);
                }
            }
        }
        // The list moves before FeedDb answers. The callback's queuePosition is the value FeedDb
        // reports, and that value goes to the player.
        feedDb.addToQueue(feedItem, FeedDbSource.PLAY_NEXT, new FeedDb.CallbackAddToPlaylist() {
            @Override
            public void onSuccess(int queuePosition) {
                if(view == null){
                    return;
                }
                view.startPopupVideoPlayer(false,feedDb, queuePosition);
            }

            @Override
            public void onDuplicateSongError(int queuePosition) {
                if(view == null){
                    return;
                }
                // A duplicate still opens the player at the reported queuePosition, the same as a
                // fresh add.
                view.startPopupVideoPlayer(false,feedDb,queuePosition);
            }
        });
    }

    /**
     * Play-now starts the player with the first flag true at the position FeedDb reports, whether
     * the item was new or already queued. The shown list is not changed here.
     */
    @Override
    public void onClickPlayNow(FeedItem feedItem) {
        feedDb.addToQueue(feedItem, FeedDbSource.PLAY_NOW, new FeedDb.CallbackAddToPlaylist() {
            @Override
            public void onSuccess(int position) {
                if(view == null){
                    return;
                }
                view.startPopupVideoPlayer(true,feedDb, position);
            }

            @Override
            public void onDuplicateSongError(int position) {
                if(view == null){
                    return;
                }
                view.startPopupVideoPlayer(true,feedDb,position);
            }
        });
    }

    /**
     * Outcomes are toasts only, and the reported position is unused.
     */
    @Override
    public void onClickAddToFavorite(FeedItem feedItem){
        feedDb.addToFavList(feedItem, new FeedDb.CallbackAddToPlaylist() {
            @Override
            public void onSuccess(int position) {
                if(view == null){
                    return;
                }
                view.showToast(context.getString(R.string.toast_playlist_video_add_success));
            }

            @Override
            public void onDuplicateSongError(int position) {
                if(view == null){
                    return;
                }
                // The duplicate format string is filled with the favorites title.
                view.showToast(String.format(context.getString(R.string.toast_playlist_error_duplicate_video),context.getString(R.string.title_favorites)));
            }
        });
    }

    /**
     * Only a success callback exists. After clearing, a toast is shown, but the list is not
     * reloaded here.
     */
    @Override
    public void onClickClearQueue() {
        feedDb.clearQueue(new FeedDb.CallbackClearQueue() {
            @Override
            public void onSuccess() {
                if(view == null){
                    return;
                }
                view.showToast(context.getString(R.string.toast_success_queue_clear));
            }
        });
    }

    /**
     * Same chooser flow as on the account screen: an empty list is passed when no playlists exist,
     * so the dialog still opens.
     */
    @Override
    public void onClickAddToPlayList(final FeedItem feedItem) {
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
                view.showPlaylistChooserDialog(feedItem, new ArrayList<PlaylistItem>());            }
        });
    }

    /**
     * playlistItem is final so the duplicate branch can use its name as the format argument.
     */
    @Override
    public void onClickAddToSelectedPlaylist(final FeedItem feedItem, final PlaylistItem playlistItem){
        feedDb.addToPlaylist(feedItem, playlistItem, new FeedDb.CallbackAddToPlaylist() {
            @Override
            public void onSuccess(int position) {
                if(view == null){
                    return;
                }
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
     * A duplicate name comes back as onDuplicatePlaylistError and is shown as the duplicate-name
     * toast.
     */
    @Override
    public void onClickAddToNewPlaylist(FeedItem feedItem, String playlistName) {
        feedDb.addToNewPlaylist(feedItem, playlistName, new FeedDb.CallbackAddToNewPlaylist() {
            @Override
            public void onSuccess() {
                if(view == null){
                    return;
                }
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

    /**
     * Stops BasicYTPlayerService when the removed item was the active one or the queue ended up
     * empty. A plain removal needs no action, and an item that isn't found gives a toast. Unlike
     * the account screen, emptying the queue does not refresh.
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
                context.stopService(new Intent(context, BasicYTPlayerService.class));
            }
        });
    }




}
