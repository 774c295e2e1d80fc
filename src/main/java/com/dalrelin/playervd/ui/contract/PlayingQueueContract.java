/*
 * View and presenter pair for a queue of FeedItem videos, adding reordering and clearing to the
 * usual play, favourite and playlist actions.
 */
package com.dalrelin.playervd.ui.contract;

import com.dalrelin.playervd.data.FeedDb;
import com.dalrelin.playervd.model.PlaylistItem;
import com.dalrelin.playervd.model.youtube.video.FeedItem;

import java.util.List;

public interface PlayingQueueContract {

    interface View extends BaseContract.BaseView{
        void showProgressView();
        void loadData(List<FeedItem> feedList);
        void showNoItemsFoundView();
        void showRetryView();
        void hideLoadingViews();
        void showToast(String text);
        void startPopupVideoPlayer(boolean openPopupPlayer, FeedDb feedDb, int position);
        /**
         * Takes the source and target positions of a single row, so the view can show one item
         * being moved.
         */
        void moveViewItem(int fromPosition, int toPosition);
        void showPlaylistChooserDialog(FeedItem feedItem, List<PlaylistItem> playlists);
    }

    interface Presenter extends BaseContract.BasePresenter{
        void onClickRetryView();
        void onClickPlayNow(FeedItem feedItem);
        void onClickDeleteFromQueue(FeedItem feedItem);
        void onClickClearQueue();
        void onClickAddToFavorite(FeedItem feedItem);
        void onClickAddToQueue(FeedItem feedItem);
        void onClickAddToPlayList(FeedItem feedItem);
        /**
         * Unlike the other contracts, play next receives the whole list and the item's position as
         * well as the item.
         */
        void onClickPlayNext(List<FeedItem> feedList, FeedItem feedItem, int position);
        void onClickAddToNewPlaylist(FeedItem feedItem, String playlistName);
        void onClickAddToSelectedPlaylist(FeedItem feedItem, PlaylistItem playlistItem);
    }
}
