/*
 * Runs a two-stage YouTube search for the search screen and sends the view's queue, playlist and
 * favourite actions to the local feed store. onStart, retry and a new query each call fetchFeed.
 * Its search result is reduced to video IDs and passed to fetchVideoInfo, which asks for full
 * video details and hands them to the view. Both responses go through overloaded handleResponse
 * methods, which load data, show an empty-result view, or show a retry view with a toast. Every
 * async callback checks the view field first, so after onDestroy nulls it, late results are
 * dropped.
 */
package com.dalrelin.playervd.ui.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.dalrelin.playervd.AppController;
import com.dalrelin.playervd.R;
import com.dalrelin.playervd.data.FeedDb;
import com.dalrelin.playervd.data.FeedDbSource;
import com.dalrelin.playervd.model.PlaylistItem;
import com.dalrelin.playervd.model.youtube.categorised.CategorisedResp;
import com.dalrelin.playervd.model.youtube.categorised.Item;
import com.dalrelin.playervd.model.youtube.video.FeedItem;
import com.dalrelin.playervd.model.youtube.video.PopularFeedResp;
import com.dalrelin.playervd.ui.contract.SearchContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchPresenter implements SearchContract.Presenter {
    private SearchContract.View view;
    private final Context context;
    /**
     * The current search term. onSubmitSearchQuery replaces it only with a non-empty, different
     * value.
     */
    private String query;
    /**
     * Comes from the FeedDbSource singleton and is nulled in onDestroy. The click handlers use it
     * unchecked, so they must run before onDestroy.
     */
    private FeedDb feedDb;

    public SearchPresenter(Context context, SearchContract.View view, String query) {
        this.view = view;
        this.context = context;
        this.query = query;
        feedDb = FeedDbSource.getInstance(context);
    }

    @Override
    public void onStart() {
        fetchFeed();
    }

    /**
     * Fetch Search Result from youtube
     */
    private void fetchFeed() {
        // Returning here after onDestroy means no request is started whose result nobody would
        // show.
        if (view == null) return;
        view.showProgressView();
        Map<String, String> map = new HashMap<>();
        map.put("q", query);
        map.put("key", "YOUR_API_KEY");
        map.put("part", "snippet");
        map.put("type", "video");
        // Caps the search at 50 results, so the follow-up details request asks for at most 50 IDs.
        map.put("maxResults", "50");
        map.put("order", "relevance");
        // Retrofit enqueue runs the call asynchronously and delivers the callbacks later, on
        // Android's main thread.
        AppController.getApiService().getCategorisedList("https://www.googleapis.com/youtube/v3/search", map)
                .enqueue(new Callback<CategorisedResp>() {
                    @Override
                    public void onResponse(Call<CategorisedResp> call, Response<CategorisedResp> response) {
                        if (view == null) return;
                        // Retrofit gives a null body for non-2xx HTTP responses, and
                        // handleResponse treats that like a failure, with the retry view and
                        // toast.
                        handleResponse(response.body());
                    }

                    @Override
                    public void onFailure(Call<CategorisedResp> call, Throwable t) {
                        if (view == null) return;
                        view.showRetryView();
                        view.showToast(context.getString(R.string.toast_msg_network_error));
                    }
                });
    }

    /**
     * Handles Search Result & fetch video information
     */
    private void handleResponse(CategorisedResp catResp) {
        // A missing body or item list means retry, an empty list means no results, and anything
        // else starts the second request.
        if (catResp != null && catResp.getItems() != null) {
            if (catResp.getItems().size() > 0) {
                // The progress view shown in fetchFeed stays up during this second request,
                // because only its success callback hides the loading views.
                fetchVideoInfo(catResp.getItems());
            } else {
                view.showNoItemsFoundView();
            }
        } else {
            view.showRetryView();
            view.showToast(context.getString(R.string.toast_msg_network_error));
        }
    }

    /**
     * Fetches all videos Information from the youTube
     */
    private void fetchVideoInfo(List<Item> items) {
        if (view == null) return;
        Map<String, String> map = new HashMap<>();
        List<String> videoIds = new ArrayList<>();
        // Items with no id object or an empty videoId are skipped. For example, 50 results of
        // which 2 lack video ids give a 48-entry list.
        for (Item item : items) {
            if (item.getId() != null && !TextUtils.isEmpty(item.getId().getVideoId())) {
                videoIds.add(item.getId().getVideoId());
            }
        }
        // The IDs are joined into one comma-separated parameter, e.g. ["a1","b2"] becomes "a1,b2",
        // so all details come back in a single call.
        map.put("id", TextUtils.join(",", videoIds));
        map.put("key", "YOUR_API_KEY");
        // One request returns snippet, content details and statistics for every listed video.
        map.put("part", "snippet,contentDetails,statistics");
        AppController.getApiService().getPopularFeed("https://www.googleapis.com/youtube/v3/videos", map)
                .enqueue(new Callback<PopularFeedResp>() {
                    @Override
                    public void onResponse(Call<PopularFeedResp> call, Response<PopularFeedResp> response) {
                        if (view == null) return;
                        // Loading views are hidden before dispatch, so they are gone whichever of
                        // data, empty or retry view follows.
                        view.hideLoadingViews();
                        // The body's type is PopularFeedResp, so this calls the second
                        // handleResponse overload, not the search one.
                        handleResponse(response.body());
                    }

                    @Override
                    public void onFailure(Call<PopularFeedResp> call, Throwable t) {
                        if (view == null) return;
                        view.showRetryView();
                        view.showToast(context.getString(R.string.toast_msg_network_error));
                    }
                });
    }

    /**
     * Handles video information response
     */
    private void handleResponse(PopularFeedResp popularFeedResp) {
        if (popularFeedResp != null && popularFeedResp.getFeedItems() != null) {
            if (popularFeedResp.getFeedItems().size() > 0) {
                view.loadData(popularFeedResp.getFeedItems());
            } else {
                view.showNoItemsFoundView();
            }
        } else {
            view.showRetryView();
            view.showToast(context.getString(R.string.toast_msg_network_error));
        }
    }

    @Override
    public void onDestroy() {
        // Nulling the view turns every pending callback into a no-op.
        this.view = null;
        this.feedDb = null;
    }

    @Override
    public void onClickRetryView() {
        // Retry repeats both stages with the current query.
        fetchFeed();
    }

    @Override
    public void onClickAddToPlayList(final FeedItem feedItem) {
        // Both outcomes open the chooser. onDataNotAvailable passes an empty list, so the dialog
        // still appears when no playlists exist.
        feedDb.getPlayLists(new FeedDb.CallbackLoadData<List<PlaylistItem>>() {
            @Override
            public void onSuccess(List<PlaylistItem> data) {
                if (view == null) return;
                view.showPlaylistChooserDialog(feedItem, data);
            }

            @Override
            public void onDataNotAvailable() {
                if (view == null) return;
                view.showPlaylistChooserDialog(feedItem, new ArrayList<PlaylistItem>());
            }
        });
    }

    @Override
    public void onClickAddToSelectedPlaylist(final FeedItem feedItem, final PlaylistItem playlistItem) {
        feedDb.addToPlaylist(feedItem, playlistItem, new FeedDb.CallbackAddToPlaylist() {
            @Override
            public void onSuccess(int position) {
                if (view == null) return;
                view.showToast(context.getString(R.string.toast_playlist_video_add_success));
            }

            @Override
            public void onDuplicateSongError(int position) {
                if (view == null) return;
                // The duplicate message is a format string filled with the target playlist's name.
                view.showToast(String.format(context.getString(R.string.toast_playlist_error_duplicate_video), playlistItem.getName()));
            }
        });
    }

    @Override
    public void onClickAddToNewPlaylist(FeedItem feedItem, String playlistName) {
        feedDb.addToNewPlaylist(feedItem, playlistName, new FeedDb.CallbackAddToNewPlaylist() {
            @Override
            public void onSuccess() {
                if (view == null) return;
                view.showToast(context.getString(R.string.toast_playlist_video_add_success));
            }

            @Override
            public void onDuplicatePlaylistError() {
                if (view == null) return;
                view.showToast(context.getString(R.string.toast_playlist_error_duplicate_name));
            }
        });
    }

    @Override
    public void onSubmitSearchQuery(String query) {
        // Null, empty or repeated queries do nothing. Submitting "cats" twice in a row fetches
        // only once.
        if (!TextUtils.isEmpty(query) && !query.equals(this.query)) {
            this.query = query;
            fetchFeed();
        }
    }

    @Override
    public void onClickAddToQueue(FeedItem feedItem) {
        // Append to the end of the queue
        feedDb.addToQueue(feedItem, FeedDbSource.PLAY_LAST, new FeedDb.CallbackAddToPlaylist() {
            @Override
            public void onSuccess(int position) {
                if (view == null) return;
                view.showToast(context.getString(R.string.toast_playlist_video_add_success));
            }

            @Override
            public void onDuplicateSongError(int position) {
                if (view == null) return;
                view.showToast(String.format(context.getString(R.string.toast_playlist_error_duplicate_video), context.getString(R.string.title_playing_queue)));
            }
        });
    }

    @Override
    public void onClickPlayNext(FeedItem feedItem) {
        // Insert after the current item
        feedDb.addToQueue(feedItem, FeedDbSource.PLAY_NEXT, new FeedDb.CallbackAddToPlaylist() {
            @Override
            public void onSuccess(int position) {
                if (view == null) return;
                view.showToast(context.getString(R.string.toast_playlist_video_add_success));
                // Plays the item at the position the store reports. Play next passes false as the
                // first argument, where play now passes true.
                view.startPopupVideoPlayer(false, feedDb, position);
            }

            @Override
            public void onDuplicateSongError(int position) {
                if (view == null) return;
                // A duplicate still starts the player, using the position reported for the
                // duplicate.
                view.startPopupVideoPlayer(false, feedDb, position);
            }
        });

    }

    @Override
    public void onClickPlayNow(FeedItem feedItem) {
        // Put at the front of the queue
        feedDb.addToQueue(feedItem, FeedDbSource.PLAY_NOW, new FeedDb.CallbackAddToPlaylist() {
            @Override
            public void onSuccess(int position) {
                if (view == null) return;
                // Play now shows no toast and opens the player right away at the reported
                // position.
                view.startPopupVideoPlayer(true, feedDb, position);
            }

            @Override
            public void onDuplicateSongError(int position) {
                if (view == null) return;
                // As with play next, a duplicate still opens the player with the reported
                // position.
                view.startPopupVideoPlayer(true, feedDb, position);
            }
        });

    }

    @Override
    public void onClickAddToFavorite(FeedItem feedItem) {
        feedDb.addToFavList(feedItem, new FeedDb.CallbackAddToPlaylist() {
            @Override
            public void onSuccess(int position) {
                if (view == null) return;
                view.showToast(context.getString(R.string.toast_playlist_video_add_success));
            }

            @Override
            public void onDuplicateSongError(int position) {
                if (view == null) return;
                // Uses the same duplicate message format as playlists, filled with the favourites
                // title instead of a playlist name.
                view.showToast(String.format(context.getString(R.string.toast_playlist_error_duplicate_video), context.getString(R.string.title_favorites)));
            }
        });
    }
}
