/*
 * View and presenter pair for a list of PlaylistItem entries; the presenter plays, queues or
 * deletes whole playlists, and the view can start the popup player.
 */
package com.dalrelin.playervd.ui.contract;

import com.dalrelin.playervd.data.FeedDb;
import com.dalrelin.playervd.model.PlaylistItem;

import java.util.List;

public interface PlaylistContract {

    interface View extends BaseContract.BaseView{
        void showProgressView();
        void loadData(List<PlaylistItem> playlistItems);
        void showNoItemsFoundView();
        void showRetryView();
        void hideLoadingViews();
        void showToast(String text);
        void startPopupVideoPlayer(boolean openPopupPlayer, FeedDb feedDb, int position);
    }

    interface Presenter extends BaseContract.BasePresenter{
        void onClickRetryView();
        /**
         * These two name the playlist by its long id, while deletion takes the PlaylistItem
         * itself.
         */
        void onClickPlayAllFromPlaylist(long playListId);
        void onClickAddAllToQueue(long playListId);
        void onClickDeletePlaylist(PlaylistItem playlistItem);
    }
}
