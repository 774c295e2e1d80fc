/*
 * Loads videos for one genre through two chained asynchronous YouTube Data API requests, then
 * routes the user's actions on a video to the local feed database. A search runs first, using the
 * genre title and the SIM's country; the ids it returns are then passed to a video-details
 * request, whose items reach the view. The two request steps and every database callback check the
 * shared view field before touching it, because onDestroy may null it while a request is in
 * flight. Each playlist, queue and favorite action delegates to FeedDb and reports the outcome
 * with a toast, or by starting the popup player.
 */
package com.dalrelin.playervd.ui.presenter;

import android.content.Context;
import android.telephony.TelephonyManager;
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
import com.dalrelin.playervd.ui.contract.GenresContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GenresPresenter implements GenresContract.Presenter {

    private GenresContract.View view;
    private final Context context;
    private final String categoryId;
    /**
     * Obtained from FeedDbSource.getInstance and cleared in onDestroy; all the click handlers
     * below go through it.
     */
    private FeedDb feedDb;
    /**
     * Only the search query is built from this, so the title, not the id, decides which videos are
     * found.
     */
    private String categoryTitle;

    public GenresPresenter(Context context, GenresContract.View view, final String categoryId, String categoryTitle) {
        this.view = view;
        this.context = context;
        this.categoryId = categoryId;
        this.feedDb = FeedDbSource.getInstance(context);
        this.categoryTitle = categoryTitle;
    }

    @Override
    public void onStart() {
        fetchFeed();
    }

    /**
     * Shared by onStart and retry. The progress view shown here stays up until the second request
     * succeeds, or until either step switches to the retry or empty view.
     */
    private void fetchFeed() {

        if (view == null) {
            return;
        }

        view.showProgressView();
        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        // Android returns the SIM's ISO 3166-1 two-letter country code, which is sent as the
        // search regionCode.
        String countryCode = telephonyManager.getSimCountryIso();
        Map<String,String> params = new HashMap<>();
        // With the title "Rock", for example, the query becomes "Rock trending songs vevo".
        params.put("q", categoryTitle+" trending songs vevo");
        params.put("key", "YOUR_GOOGLE_API_KEY");
        params.put("part", "snippet");
        params.put("type", "video");
        // Caps the search at 50 results, which also caps how many ids are joined into the details
        // request.
        params.put("maxResults", "50");
        params.put("videoDuration", "medium");
        params.put("order", "relevance");
        params.put("regionCode", countryCode);

        // Retrofit's enqueue runs the call off the main thread and, on Android, delivers the
        // callback on the main thread, so the view can be touched directly there.
        AppController.getApiService().getCategorisedList("https://www.googleapis.com/youtube/v3/search", params).enqueue(new Callback<CategorisedResp>() {
            @Override
            public void onResponse(Call<CategorisedResp> call, Response<CategorisedResp> response) {

                if (view == null) {
                    return;
                }

                // Retrofit's body() is null for a non-2xx response, and handleResponse treats that
                // as a network error.
                handleResponse(response.body());
            }

            @Override
            public void onFailure(Call<CategorisedResp> call, Throwable t) {
                if (view == null) {
                    return;
                }

                view.showRetryView();
                view.showToast(context.getString(R.string.toast_msg_network_error));
            }
        });
    }

    /**
     * Has three outcomes: a missing body or item list shows retry plus a toast, an empty list
     * shows "no items", and otherwise the second request starts. The overload is picked by the
     * argument's static type.
     */
    private void handleResponse(CategorisedResp categorisedResp) {

        if (categorisedResp != null && categorisedResp.getItems() != null) {

            if (categorisedResp.getItems().size() > 0) {
                fetchVideoInfo(categorisedResp.getItems());

            } else {
                view.showNoItemsFoundView();
            }

        } else {
            view.showRetryView();
            view.showToast(context.getString(R.string.toast_msg_network_error));
        }
    }

    private void fetchVideoInfo(List<Item> items) {

        if (view == null) {
            return;
        }

        Map<String,String> params = new HashMap<>();

        List<String> videoIds = new ArrayList<>();

        // Skips results without an id object or with an empty video id; for example, ids "a" and
        // "b" become the string "a,b".
        for (Item item : items) {
            if (item.getId() != null && !TextUtils.isEmpty(item.getId().getVideoId())) {
                videoIds.add(item.getId().getVideoId());
            }
        }

        params.put("id", TextUtils.join(",", videoIds));
        params.put("key", "YOUR_GOOGLE_API_KEY");
        // Asks for snippet, content details and statistics, which the feed items shown by the view
        // are built from.
        params.put("part", "snippet,contentDetails,statistics");

        AppController.getApiService().getPopularFeed("https://www.googleapis.com/youtube/v3/videos", params).enqueue(new Callback<PopularFeedResp>() {
            @Override
            public void onResponse(Call<PopularFeedResp> call, Response<PopularFeedResp> response) {

                if (view == null) {
                    return;
                }

                // Hides the loading views before the body is checked, so a retry or empty view
                // shown next replaces them.
                view.hideLoadingViews();
                handleResponse(response.body());
            }

            @Override
            public void onFailure(Call<PopularFeedResp> call, Throwable t) {

                if (view == null) {
                    return;
                }

                view.showRetryView();
                view.showToast(context.getString(R.string.toast_msg_network_error));
            }
        });
    }

    /**
     * Has the same three outcomes as the search handler, but success hands the feed items straight
     * to the view.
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
        // Clearing the view is what every callback's null check relies on.
        this.view = null;
        this.feedDb = null;
    }

    @Override
    public void onClickRetryView() {
        fetchFeed();
    }

    @Override
    public void onClickAddToPlayList(final FeedItem feedItem) {
        // A database that reports no data still opens the chooser, with an empty list, so a new
        // playlist can be created from it.
        feedDb.getPlayLists(new FeedDb.CallbackLoadData<List<PlaylistItem>>() {
            @Override
            public void onSuccess(List<PlaylistItem> items) {
                if (view == null) {
                    return;
                }

                view.showPlaylistChooserDialog(feedItem, items);
            }

            @Override
            public void onDataNotAvailable() {
                if (view == null) {
                    return;
                }

                view.showPlaylistChooserDialog(feedItem, new ArrayList<PlaylistItem>());
            }
        });
    }

    @Override
    public void onClickAddToSelectedPlaylist(FeedItem feedItem, final PlaylistItem playlistItem) {
        feedDb.addToPlaylist(feedItem, playlistItem, new FeedDb.CallbackAddToPlaylist() {
            @Override
            public void onDuplicateSongError(int position) {
                if (view == null) {
                    return;
                }

                // The playlist's name fills the format slot in the duplicate message.
                view.showToast(String.format(context.getString(R.string.toast_playlist_error_duplicate_video), playlistItem.getName()));
            }

            @Override
            public void onSuccess(int position) {
                if (view == null) {
                    return;
                }

                view.showToast(context.getString(R.string.toast_playlist_video_add_success));

            }
        });
    }

    @Override
    public void onClickAddToNewPlaylist(FeedItem feedItem, String playlistName) {
        feedDb.addToNewPlaylist(feedItem, playlistName, new FeedDb.CallbackAddToNewPlaylist() {
            @Override
            public void onDuplicatePlaylistError() {
                if (view == null) {
                    return;
                }

                view.showToast(context.getString(R.string.toast_playlist_error_duplicate_name));
            }

            @Override
            public void onSuccess() {
                if (view == null) {
                    return;
                }

                view.showToast(context.getString(R.string.toast_playlist_video_add_success));

            }
        });
    }

    @Override
    public void onClickAddToQueue(FeedItem feedItem) {

        // PLAY_LAST appends to the playing queue; the duplicate message uses the queue's title as
        // the list name.
        feedDb.addToQueue(feedItem, FeedDbSource.PLAY_LAST, new FeedDb.CallbackAddToPlaylist() {
            @Override
            public void onDuplicateSongError(int position) {
                if (view == null) {
                    return;
                }

                view.showToast(String.format(context.getString(R.string.toast_playlist_error_duplicate_video), context.getString(R.string.title_playing_queue)));
            }

            @Override
            public void onSuccess(int position) {
                if (view == null) {
                    return;
                }

                view.showToast(context.getString(R.string.toast_playlist_video_add_success));

            }
        });
    }

    @Override
    public void onClickPlayNext(FeedItem feedItem) {
        // A duplicate still starts the popup player at the position it reports; only a successful
        // add also shows a toast.
        feedDb.addToQueue(feedItem, FeedDbSource.PLAY_NEXT, new FeedDb.CallbackAddToPlaylist() {
            @Override
            public void onDuplicateSongError(int position) {
                if (view == null) {
                    return;
                }

                view.startPopupVideoPlayer(false, feedDb, position);

            }

            @Override
            public void onSuccess(int position) {
                if (view == null) {
                    return;
                }

                view.showToast(context.getString(R.string.toast_playlist_video_add_success));
                view.startPopupVideoPlayer(false, feedDb, position);
            }
        });
    }

    @Override
    public void onClickPlayNow(FeedItem feedItem) {
        // PLAY_NOW passes true to the player on both outcomes, so playback starts at the reported
        // position whether or not the video was already queued.
        feedDb.addToQueue(feedItem, FeedDbSource.PLAY_NOW, new FeedDb.CallbackAddToPlaylist() {
            @Override
            public void onDuplicateSongError(int position) {
                if (view == null) {
                    return;
                }

                view.startPopupVideoPlayer(true, feedDb, position);

            }

            @Override
            public void onSuccess(int position) {
                if (view == null) {
                    return;
                }

                view.startPopupVideoPlayer(true, feedDb, position);

            }
        });
    }

    @Override
    public void onClickAddToFavorite(FeedItem feedItem) {
        // Favorites reuse the playlist callback, and the duplicate message names the favorites
        // list.
        feedDb.addToFavList(feedItem, new FeedDb.CallbackAddToPlaylist() {
            @Override
            public void onDuplicateSongError(int position) {
                if (view == null) {
                    return;
                }

                view.showToast(String.format(context.getString(R.string.toast_playlist_error_duplicate_video), context.getString(R.string.title_favorites)));
            }

            @Override
            public void onSuccess(int position) {
                if (view == null) {
                    return;
                }

                view.showToast(context.getString(R.string.toast_playlist_video_add_success));

            }
        });
    }
}
