/*
 * View and presenter pair for a list of favourite FeedItem videos. It follows the other video feed
 * contracts, with play, queue and playlist actions, but its presenter removes items from
 * favourites instead of adding them.
 */
package com.dalrelin.playervd.ui.contract;

import com.dalrelin.playervd.data.FeedDb;
import com.dalrelin.playervd.model.PlaylistItem;
import com.dalrelin.playervd.model.youtube.video.FeedItem;

import java.util.List;

public interface FavListContract {

    interface View extends BaseContract.BaseView{
        void showProgressView();
        void loadData(List<FeedItem> feedList);
        void showNoItemsFoundView();
        void showRetryView();
        void hideLoadingViews();
        void showToast(String text);
        void startPopupVideoPlayer(boolean openPopupPlayer, FeedDb feedDb, int position);
        void showPlaylistChooserDialog(FeedItem feedItem, List<PlaylistItem> playlists);
    }

    interface Presenter extends BaseContract.BasePresenter{
        void onClickRetryView();
        void onClickPlayNow(FeedItem feedItem);
        /**
         * Removal is the only favourites action here; there is no onClickAddToFavorite.
         */
        void onClickDeleteFromFavorite(FeedItem feedItem);
        void onClickAddToQueue(FeedItem feedItem);
        void onClickAddToPlayList(FeedItem feedItem);
        void onClickPlayNext(FeedItem feedItem);
        void onClickAddToNewPlaylist(FeedItem feedItem, String playlistName);
        void onClickAddToSelectedPlaylist(FeedItem feedItem, PlaylistItem playlistItem);
    }
}
