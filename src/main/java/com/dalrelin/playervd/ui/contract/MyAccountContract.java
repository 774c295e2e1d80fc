/*
 * View and presenter pair for a screen whose rows are MyAccountItem entries, with one presenter
 * handling actions on playlists, the queue, favourites and single videos.
 */
package com.dalrelin.playervd.ui.contract;

import com.dalrelin.playervd.data.FeedDb;
import com.dalrelin.playervd.model.MyAccountItem;
import com.dalrelin.playervd.model.PlaylistItem;
import com.dalrelin.playervd.model.youtube.video.FeedItem;

import java.util.List;

public interface MyAccountContract {

    interface View extends BaseContract.BaseView{
        void showProgressView();
        void loadData(List<MyAccountItem> myAccountItemList);
        void showNoItemsFoundView();
        void showRetryView();
        void hideLoadingViews();
        void showToast(String text);
        /**
         * Has no data argument, unlike loadData; this view is the only one here with such a
         * method.
         */
        void refreshUI();
        void startPopupVideoPlayer(boolean openPopupPlayer, FeedDb feedDb, int position);
        void showPlaylistChooserDialog(FeedItem feedItem, List<PlaylistItem> playlists);
    }

    interface Presenter extends BaseContract.BasePresenter{
        void onClickRetryView();
        /**
         * Playlist actions take the playlist id as a long, while deletion takes the whole
         * PlaylistItem.
         */
        void onClickPlayAllFromPlaylist(long playListId);
        void onClickDeleteFromQueue(FeedItem feedItem);
        void onClickAddAllToQueue(long playListId);
        void onClickDeletePlaylist(PlaylistItem playlistItem);
        /**
         * Favourites can be both removed and added here, and queue items removed, so one screen
         * handles items of several kinds.
         */
        void onClickDeleteFromFavorite(FeedItem feedItem);
        void onClickPlayNow(FeedItem feedItem);
        void onClickAddToFavorite(FeedItem feedItem);
        void onClickAddToQueue(FeedItem feedItem);
        void onClickAddToPlayList(FeedItem feedItem);
        void onClickPlayNext(FeedItem feedItem);
        void onClickAddToNewPlaylist(FeedItem feedItem, String playlistName);
        void onClickAddToSelectedPlaylist(FeedItem feedItem, PlaylistItem playlistItem);
    }
}
