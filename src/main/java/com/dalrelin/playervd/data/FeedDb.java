/*
 * Declares the storage operations for the play queue, favorites list, named playlists, account
 * summary and single video lookups. No method returns a value: each reports its outcome by calling
 * a method on the callback it is given, so callers handle success, missing data or duplicates
 * inside those callbacks. CallbackLoadData is the shared generic listener for every read, whether
 * it yields a list or one FeedItem. CallbackAddToPlaylist and CallbackDeleteItem are likewise
 * shared by several add and delete calls.
 */
package com.dalrelin.playervd.data;

import com.dalrelin.playervd.model.MyAccountItem;
import com.dalrelin.playervd.model.PlaylistItem;
import com.dalrelin.playervd.model.youtube.video.FeedItem;

import java.util.List;

public interface FeedDb {

    /****************************************************************************************************************
     * PLAY QUEUE
     ***************************************************************************************************************/
    interface CallbackClearQueue {
        void onSuccess();
    }

    void clearQueue(CallbackClearQueue callback);

    /**
     * Removal has four separate outcomes, so a caller can react differently when the removed video
     * was the active one or when the queue is left empty.
     */
    interface CallbackRemoveFromQueue {
        void onFeedNotFoundError();

        void onRemoveFeed();

        void onRemoveActiveFeed();

        void onEmptyQueue();
    }

    void removeFromQueue(FeedItem feedItem, CallbackRemoveFromQueue callback);

    void getPlayingQueue(CallbackLoadData<List<FeedItem>> callback);

    /**
     * Shared by addToQueue, addToFavList and addToPlaylist; onSuccess carries the position the
     * video was placed at, while onDuplicateSongError carries the index of the copy already
     * present.
     */
    interface CallbackAddToPlaylist {
        void onSuccess(int position);

        void onDuplicateSongError(int duplicateIndex);
    }

    /**
     * queueAction is FeedDbSource.PLAY_NOW, PLAY_NEXT or PLAY_LAST; the position the video
     * takes is reported back through onSuccess.
     */
    void addToQueue(FeedItem feedItem, int queueAction, CallbackAddToPlaylist callback);

    /****************************************************************************************************************
     * FAV LIST
     ***************************************************************************************************************/

    interface CallbackAddToNewPlaylist {
        void onSuccess();

        void onDuplicatePlaylistError();
    }

    void addToNewPlaylist(FeedItem feedItem, String playlistName, CallbackAddToNewPlaylist callback);

    /**
     * Shared by deleteFromFavorites, deletePlaylist and deleteFromPlaylist, so onFeedNotFound is
     * also the not-found path for a playlist id.
     */
    interface CallbackDeleteItem {
        void onSuccess();

        void onFeedNotFound();
    }

    void deleteFromFavorites(FeedItem favItem, CallbackDeleteItem callback);

    void addToFavList(FeedItem feedItem, CallbackAddToPlaylist callback);

    void getFavList(CallbackLoadData<List<FeedItem>> callback);
    /****************************************************************************************************************
     * PLAYLIST
     ***************************************************************************************************************/

    void addToPlaylist(FeedItem feedItem, PlaylistItem playlistItem, CallbackAddToPlaylist callback);

    void getPlayLists(CallbackLoadData<List<PlaylistItem>> callback);

    void deletePlaylist(long playlistId, CallbackDeleteItem callback);

    /**
     * Has the same two outcomes as CallbackPlayAllFromPlaylist but is a separate type, so one
     * listener cannot be passed where the other is expected.
     */
    interface CallbackAddAllFromPlaylist {
        void onSuccess();

        void onErrorEmptyPlaylist();
    }

    void addAllFromPlaylistIntoQueue(long playlistId, CallbackAddAllFromPlaylist callback);

    interface CallbackPlayAllFromPlaylist {
        void onSuccess();

        void onErrorEmptyPlaylist();
    }

    void playAllFromPlaylist(long playlistId, CallbackPlayAllFromPlaylist callback);

    /**
     * Loads the videos stored under one playlist id, reported through the same generic listener as
     * the queue and favorites reads.
     */
    void getPlaylistSubFeed(long playlistId, CallbackLoadData<List<FeedItem>> callback);

    void deleteFromPlaylist(long playlistId, FeedItem feedItem, CallbackDeleteItem callback);
    /****************************************************************************************************************
     * MY ACCOUNT
     ***************************************************************************************************************/

    void getMyAccountData(CallbackLoadData<List<MyAccountItem>> callback);

    interface CallbackLoadData<T> {
        void onSuccess(T data);

        void onDataNotAvailable();
    }

    /****************************************************************************************************************
     * VIDEO FEED
     ***************************************************************************************************************/

    void getNextVideoFeedItem(long videoId, CallbackLoadData<FeedItem> callback);

    void getVideoFeedItem(long itemId, CallbackLoadData<FeedItem> callback);


}
