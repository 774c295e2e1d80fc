/*
 * Backs the playlist list screen. It loads all playlists from the shared FeedDb into the view and
 * passes play-all, delete and add-all-to-queue actions on, turning callbacks into a popup-player
 * start or toasts. Load and retry share one routine that shows progress and then the list or an
 * empty view. onDestroy clears view and feedDb, so later callbacks that check view do nothing.
 */
package com.dalrelin.playervd.ui.presenter;

import android.content.Context;

import com.dalrelin.playervd.R;
import com.dalrelin.playervd.data.FeedDb;
import com.dalrelin.playervd.data.FeedDbSource;
import com.dalrelin.playervd.model.PlaylistItem;
import com.dalrelin.playervd.ui.contract.PlaylistContract;

import java.util.List;

public class PlaylistPresenter implements PlaylistContract.Presenter {

    private PlaylistContract.View view;
    private final Context context;
    private FeedDb feedDb;

    public PlaylistPresenter(Context context, PlaylistContract.View playlistView) {
        this.view = playlistView;
        this.context = context;
        feedDb = FeedDbSource.getInstance(context);
    }

    @Override
    public void onStart(){
        fetchFeed();
    }

    /**
     * Returns early once the view is gone. Otherwise it shows progress before asking FeedDb for
     * the playlists.
     */
    private void fetchFeed(){
        if(view == null){
            return;
        }
        view.showProgressView();
        feedDb.getPlayLists(new FeedDb.CallbackLoadData<List<PlaylistItem>>() {
            @Override
            public void onSuccess(List<PlaylistItem> playlistItems) {
                if(view == null){
                    return;
                }
                view.hideLoadingViews();
                view.loadData(playlistItems);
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
     * Play-all starts the player at queue position 0 with the first flag true. An empty playlist
     * gives only a toast.
     */
    @Override
    public void onClickPlayAllFromPlaylist(long playlistId){
        feedDb.playAllFromPlaylist(playlistId, new FeedDb.CallbackPlayAllFromPlaylist() {
            @Override
            public void onSuccess() {
                if(view == null){
                    return;
                }
                view.startPopupVideoPlayer(true,feedDb,0);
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
     * Deletes by the playlist's id. Only a not-found result gives feedback here.
     */
    @Override
    public void onClickDeletePlaylist(PlaylistItem playlistItem) {
        feedDb.deletePlaylist(playlistItem.getId(), new FeedDb.CallbackDeleteItem() {
            @Override
            public void onSuccess() {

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
     * Adds every video of the playlist to the queue without starting playback. Success and an
     * empty playlist each show their own toast.
     */
    @Override
    public void onClickAddAllToQueue(long playlistId) {
        feedDb.addAllFromPlaylistIntoQueue(playlistId, new FeedDb.CallbackAddAllFromPlaylist() {
            @Override
            public void onSuccess() {
                if(view == null){
                    return;
                }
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



}
