package com.dalrelin.playervd.ui.contract;

import com.dalrelin.playervd.data.FeedDb;
import com.dalrelin.playervd.model.PlaylistItem;
import com.dalrelin.playervd.model.youtube.video.FeedItem;

import java.util.List;

/**
 * Contract between the search screen and its presenter. The presenter changes the screen only
 * through the View methods below, and the view reports user actions only through the Presenter
 * methods.
 */
public interface SearchContract {
    interface Presenter extends BaseContract.BasePresenter {

        void onClickRetryView();


        void onSubmitSearchQuery(String query);


        // Feed Menu
        void onClickPlayNow(FeedItem feedItem);


        void onClickPlayNext(FeedItem feedItem);

        void onClickAddToQueue(FeedItem feedItem);


        void onClickAddToFavorite(FeedItem feedItem);


        void onClickAddToPlayList(FeedItem feedItem);


        void onClickAddToSelectedPlaylist(FeedItem feedItem, PlaylistItem selectedPlaylistItem);


        void onClickAddToNewPlaylist(FeedItem feedItem, String name);
    }

    interface View extends BaseContract.BaseView {

        void loadData(List<FeedItem> values);


        void showProgressView();


        void hideLoadingViews();


        void showNoItemsFoundView();


        void showRetryView();


        void showToast(String message);


        /**
         * An empty playlistItems list is allowed. The fragment implementation of this method then
         * opens the new-playlist dialog directly.
         */
        void showPlaylistChooserDialog(FeedItem feedItem, List<PlaylistItem> playlistItems);


        /**
         * In the fragment implementation openPopupPlayer means "play now": the queue in feedDb
         * starts playing at position. When it is false, the video is queued next and position is
         * not used.
         */
        void startPopupVideoPlayer(boolean openPopupPlayer, FeedDb feedDb, int position);

    }

}
