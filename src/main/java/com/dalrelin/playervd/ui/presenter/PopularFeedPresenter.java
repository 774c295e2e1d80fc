/*
 * Builds a popular-videos feed from one fixed YouTube playlist in two chained Retrofit requests:
 * the playlistItems endpoint returns up to 50 entries, their video ids are joined into a videos
 * request, and the detailed items from that reply go to the view. The two handleResponse
 * overloads, chosen by response type, decide between retry, empty state, and either the next step
 * or the final list. The item actions write to FeedDb through callbacks as in the stored-playlist
 * presenter, and every callback checks the view field, which onDestroy clears together with
 * feedDb.
 */
package com.dalrelin.playervd.ui.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.dalrelin.playervd.AppController;
import com.dalrelin.playervd.R;
import com.dalrelin.playervd.data.FeedDb;
import com.dalrelin.playervd.data.FeedDbSource;
import com.dalrelin.playervd.model.PlaylistItem;
import com.dalrelin.playervd.model.youtube.playlist.Item;
import com.dalrelin.playervd.model.youtube.playlist.PlayListResp;
import com.dalrelin.playervd.model.youtube.video.FeedItem;
import com.dalrelin.playervd.model.youtube.video.PopularFeedResp;
import com.dalrelin.playervd.ui.contract.PopularFeedContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PopularFeedPresenter implements PopularFeedContract.Presenter{

    /**
     * Sent as the playlistId parameter of the first request; the feed is always this playlist's
     * contents.
     */
    private static final String DEFAULT_YOUTUBE_POPULAR_PLAYLIST_ID = "PLx0sYbCqOb8TBPRdmBHs5Iftvv9TPboYG";

    private PopularFeedContract.View view;

    private FeedDb feedDb;
    
    private final Context context;

    public PopularFeedPresenter(Context context, PopularFeedContract.View view){
        this.view = view;
        this.context = context;
        feedDb = FeedDbSource.getInstance(context);
    }

    @Override
    public void onStart() {
        fetchPopularFeed();
    }

    /**
     * Step one, used by onStart and retry: shows progress and asks for the playlist's entries; the
     * loading views stay up through step two, since only the second reply hides them.
     */
    private void fetchPopularFeed(){
        if(view == null) return;
        view.showProgressView();

        Map<String, String> params = new HashMap<>();
        params.put("playlistId", DEFAULT_YOUTUBE_POPULAR_PLAYLIST_ID);
        params.put("key", "YOUR_YOUTUBE_API_KEY");
        params.put("part","snippet,id,contentDetails,status");
        // No page token is sent, so only the first page of at most 50 entries is read.
        params.put("maxResults", "50");

        AppController.getApiService().getPlayList("https://www.googleapis.com/youtube/v3/playlistItems", params)
                .enqueue(new Callback<PlayListResp>() {
                    @Override
                    public void onResponse(Call<PlayListResp> call, Response<PlayListResp> response) {
                        if(view == null) return;
                        // Retrofit gives a null body for an unsuccessful HTTP status, which
                        // handleResponse treats like a network error.
                        handleResponse(response.body());
                    }

                    @Override
                    public void onFailure(Call<PlayListResp> call, Throwable t) {
                        if(view == null) return;
                        view.showRetryView();
                        view.showToast(context.getString(R.string.toast_msg_network_error));
                    }

                });

    }

    /**
     * A null body or item list means retry plus an error toast, an empty list means the empty
     * state, and anything else starts the video-details request. It skips the view null check
     * because its only caller has just made it.
     */
    private void handleResponse(PlayListResp playListResp){
        if(playListResp == null || playListResp.getItems() == null){
            view.showRetryView();
            view.showToast(context.getString(R.string.toast_msg_network_error));
        }else{
            if(playListResp.getItems().size() > 0){
                fetchVideoInfo(playListResp.getItems());
            }else{
                view.showNoItemsFoundView();
            }
        }
    }

    /**
     * Step two: collects the video id of each entry that has a snippet, resource id and video id,
     * skipping the rest, and asks the videos endpoint for those ids in one request. For entries
     * with ids a, none and c the id parameter becomes "a,c".
     */
    private void fetchVideoInfo(List<Item> playlistItems){
        if(view == null) return;

        Map<String, String> params = new HashMap<>();

        List<String> videoIds = new ArrayList<>();
        for(Item playlistItem: playlistItems){
            if(playlistItem.getSnippet() != null && playlistItem.getSnippet().getResourceId() != null
                    && playlistItem.getSnippet().getResourceId().getVideoId() != null)
            {
                videoIds.add(playlistItem.getSnippet().getResourceId().getVideoId());
            }
        }

        params.put("id",TextUtils.join(",",videoIds));
        params.put("key", "YOUR_YOUTUBE_API_KEY");
        // Snippet, contentDetails and statistics are requested for each video id.
        params.put("part", "snippet,contentDetails,statistics");

        AppController.getApiService().getPopularFeed("https://www.googleapis.com/youtube/v3/videos", params)
                .enqueue(new Callback<PopularFeedResp>() {
                    @Override
                    public void onResponse(Call<PopularFeedResp> call, Response<PopularFeedResp> response) {
                        if(view == null) return;
                        // Loaders are hidden before the body is examined, so the retry, empty or
                        // list view that follows replaces them.
                        view.hideLoadingViews();
                        handleResponse(response.body());
                    }

                    @Override
                    public void onFailure(Call<PopularFeedResp> call, Throwable t) {
                        if(view == null) return;
                        view.showRetryView();
                        view.showToast(context.getString(R.string.toast_msg_network_error));
                    }

                });
    }

    /**
     * Final step: a null body or item list gives retry and a toast, an empty list the empty state,
     * otherwise the items go to the view.
     */
    private void handleResponse(PopularFeedResp popularFeedResp){
        if(popularFeedResp == null || popularFeedResp.getFeedItems() == null){
            view.showRetryView();
            view.showToast(context.getString(R.string.toast_msg_network_error));
        }else{
            if(popularFeedResp.getFeedItems().size() > 0){
                view.loadData(popularFeedResp.getFeedItems());
            }else{
                view.showNoItemsFoundView();
            }
        }
    }

    @Override
    public void onDestroy() {
        // After this, pending Retrofit and FeedDb callbacks find no view and return; feedDb is
        // null too, so the click handlers must not run afterwards.
        view = null;
        feedDb = null;
    }

    @Override
    public void onClickRetryView() {
        fetchPopularFeed();
    }

    /**
     * The duplicate toast fills the shared format string with the playing-queue title, while
     * favorites uses the favorites title.
     */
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
                // On a duplicate the player still opens at the index FeedDb returns, without the
                // success toast that precedes it on success.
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
                // Play-now treats duplicate and success alike, opening the player with true at the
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

    /**
     * Adds to the favorites list through FeedDb; the callback's position is not used.
     */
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
        // Success and no-data both open the chooser, the latter with an empty list, so the dialog
        // appears even without stored playlists.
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
                // The duplicate message names the chosen playlist, read from the final parameter.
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
        feedDb.addToNewPlaylist(feedItem, playlistName, new FeedDb.CallbackAddToNewPlaylist() {
            @Override
            public void onDuplicatePlaylistError() {
                if(view == null) return;
                // This duplicate check is on the new playlist's name, so the message takes no
                // format argument.
                view.showToast(context.getString(R.string.toast_playlist_error_duplicate_name));
            }

            @Override
            public void onSuccess() {
                if(view == null) return;
                view.showToast(context.getString(R.string.toast_playlist_video_add_success));
            }

        });
    }
}
