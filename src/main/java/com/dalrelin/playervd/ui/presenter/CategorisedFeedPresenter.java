/*
 * Drives a category's video feed screen through a two-step YouTube Data API fetch, and sends each
 * item's menu actions to the local FeedDb. onStart either shows the list passed into the
 * constructor or, when that list is empty, calls fetchFeed. fetchFeed runs a search built from the
 * category id, and handleResponse(CategorisedResp) collects the video ids and hands them to
 * fetchVideoInfo. That details request ends in handleResponse(PopularFeedResp), which fills the
 * view. Every asynchronous callback checks the view field first, and onDestroy clears it together
 * with feedDb, so results that arrive after teardown are dropped.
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
import com.dalrelin.playervd.ui.contract.CategorisedFeedContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CategorisedFeedPresenter implements CategorisedFeedContract.Presenter {

    private final Context context;
    /**
     * Items supplied by the caller; a non-empty list lets onStart skip the network entirely. This
     * class never writes fetched results into it, since those go straight to the view.
     */
    private final List<FeedItem> feedItemList;
    /**
     * Cleared by onDestroy; each callback reads it before touching the UI, because replies can
     * arrive after the screen is gone.
     */
    private CategorisedFeedContract.View view;
    /**
     * Shared instance from FeedDbSource.getInstance and nulled in onDestroy, so the onClick
     * actions below must run before teardown because they call it without a check.
     */
    private FeedDb feedDb;
    private final String categoryId;
    private String categoryTitle;

    public CategorisedFeedPresenter(Context context, CategorisedFeedContract.View view, String categoryId, List<FeedItem> feedItemList, String categoryTitle) {
        this.view = view;
        this.context = context;
        this.categoryId = categoryId;
        this.feedDb = FeedDbSource.getInstance(context);
        this.feedItemList = feedItemList;
        this.categoryTitle = categoryTitle;
    }

    @Override
    public void onStart() {
        // A non-empty list is shown at once with no request and no progress view; only an empty
        // list starts the two-step fetch.
        if (feedItemList.size() > 0) {
            view.hideLoadingViews();
            view.loadData(feedItemList);
        } else {
            fetchFeed();
        }
    }

    private void fetchFeed() {
        if (view == null)
            return;

        // Progress stays visible across both requests and is hidden only when the second reply
        // arrives in fetchVideoInfo.
        view.showProgressView();

        // The SIM's country code becomes the regionCode filter, so the search is scoped to the
        // country of the inserted SIM.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String countryCodeValue = tm.getSimCountryIso();

        // Search parameters: the query text comes from getSearchText, and results are capped at 50
        // medium-length videos ordered by relevance.
        Map<String, String> map = new HashMap<>();
        map.put("q", getSearchText());
        map.put("key", "YOUR_YOUTUBE_API_KEY");
        map.put("part", "snippet");
        map.put("type", "video");
        map.put("maxResults", "50");
        map.put("videoDuration", "medium");
        map.put("order", "relevance");
        map.put("regionCode", countryCodeValue);

        // The full endpoint URL is passed on each call. With part=snippet the search reply carries
        // ids and snippets only, which is why a second request for details follows.
        AppController.getApiService().getCategorisedList("https://www.googleapis.com/youtube/v3/search", map).enqueue(new Callback<CategorisedResp>() {
            @Override
            public void onResponse(Call<CategorisedResp> call, Response<CategorisedResp> response) {
                if (view == null)
                    return;

                // Retrofit gives a null body for a non-2xx reply, and handleResponse treats that
                // the same as a network error.
                handleResponse(response.body());
            }

            @Override
            public void onFailure(Call<CategorisedResp> call, Throwable t) {
                if (view == null)
                    return;

                // A failed request leaves the retry view up; tapping it calls onClickRetryView,
                // which starts again from fetchFeed.
                view.showRetryView();
                view.showToast(context.getString(R.string.toast_msg_network_error));
            }
        });
    }

    /**
     * Maps a category id to a fixed search phrase. The ids match those built in CategoryPresenter,
     * and an id with no branch here returns an empty string.
     */
    private String getSearchText() {
        String searchText = "";
        if (categoryId.equals("44")) {
            searchText = "upcoming movies " + " " + "MovieClips Trailers";
        } else if (categoryId.equals("2")) {
            searchText = "Evo TV";
        } else if (categoryId.equals("10")) {
            searchText = "top vevo music";
        } else if (categoryId.equals("15")) {
            searchText = "BBC Earth";
        } else if (categoryId.equals("17")) {
            searchText = "Red Bull sports";
        } else if (categoryId.equals("19")) {
            searchText = "Expert Vagabond";
        } else if (categoryId.equals("20")) {
            searchText = "upcoming Game Trailers";
        } else if (categoryId.equals("21")) {
            searchText = "Casey Neistat";
        } else if (categoryId.equals("24")) {
            searchText = "Just for laughs gags";
        } else if (categoryId.equals("25")) {
            searchText = "The New York Times";
        } else if (categoryId.equals("26")) {
            searchText = "lifestyle Tess Christine";
        } else if (categoryId.equals("28")) {
            searchText = "Latest Google technology";
        } else if (categoryId.equals("1")) {
            searchText = "latest full movies";
        } else if (categoryId.equals("32")) {
            searchText = "Extreme sports";
        } else if (categoryId.equals("35")) {
            searchText = "documentary national geographic";
        } else if (categoryId.equals("37")) {
            searchText = "top family vloggers SACCONEJOLYs";
        } else if (categoryId.equals("39")) {
            searchText = "haunted houses around the world";
        }

        return searchText;
    }

    /**
     * Chosen by the CategorisedResp argument type. A null body or null item list shows retry plus
     * a network-error toast, an empty list shows the no-items view, and anything else moves on to
     * the details request. No view check is needed here because the calling callback has already
     * made it.
     */
    private void handleResponse(CategorisedResp categorisedResp) {
        if (categorisedResp == null || categorisedResp.getItems() == null) {
            view.showRetryView();
            view.showToast(context.getString(R.string.toast_msg_network_error));
            return;
        }

        if (categorisedResp.getItems().size() > 0)
            fetchVideoInfo(categorisedResp.getItems());
        else
            view.showNoItemsFoundView();
    }

    /**
     * Second stage: a single videos request asks for every id from the search at once, so up to 50
     * ids travel in one id parameter.
     */
    private void fetchVideoInfo(List<Item> itemList) {
        if (view == null)
            return;

        Map<String, String> map = new HashMap<>();

        List<String> videoIds = new ArrayList<>();
        // Items with no id object or an empty videoId are skipped, so 50 search items with 3
        // missing ids send 47 ids.
        for (Item eachItem : itemList) {
            if (eachItem.getId() != null && !TextUtils.isEmpty(eachItem.getId().getVideoId()))
                videoIds.add(eachItem.getId().getVideoId());
        }

        map.put("id", TextUtils.join(",", videoIds)); // _id1,_id2,_id3
        map.put("key", "YOUR_YOUTUBE_API_KEY");
        // Three parts are asked for in one call, and the reply is parsed as PopularFeedResp, the
        // same model the popular feed uses.
        map.put("part", "snippet,contentDetails,statistics");

        AppController.getApiService().getPopularFeed("https://www.googleapis.com/youtube/v3/videos", map).enqueue(new Callback<PopularFeedResp>() {
            @Override
            public void onResponse(Call<PopularFeedResp> call, Response<PopularFeedResp> response) {
                if (view == null)
                    return;

                // Loading views are hidden before the body is checked, so the retry, no-items or
                // list view that follows is what remains on screen.
                view.hideLoadingViews();
                handleResponse(response.body());
            }

            @Override
            public void onFailure(Call<PopularFeedResp> call, Throwable t) {
                if (view == null)
                    return;
                view.showRetryView();
                view.showToast(context.getString(R.string.toast_msg_network_error));
            }
        });
    }

    /**
     * Chosen by the PopularFeedResp argument type. A non-empty list goes to the view as it is and
     * is not stored in feedItemList, so a later onStart on this presenter fetches again.
     */
    private void handleResponse(PopularFeedResp popularFeedResp) {
        if (popularFeedResp == null || popularFeedResp.getFeedItems() == null) {
            view.showRetryView();
            view.showToast(context.getString(R.string.toast_msg_network_error));
            return;
        }

        if (popularFeedResp.getFeedItems().size() > 0)
            view.loadData(popularFeedResp.getFeedItems());
        else
            view.showNoItemsFoundView();
    }

    /**
     * Dropping the view makes every pending callback return early; dropping feedDb means the
     * action methods must not be called after this.
     */
    @Override
    public void onDestroy() {
        view = null;
        feedDb = null;
    }

    @Override
    public void onClickRetryView() {
        fetchFeed();
    }

    @Override
    public void onClickAddToPlayList(final FeedItem feedItem) {
        // When no playlists exist, the chooser still opens with an empty list instead of being
        // skipped.
        feedDb.getPlayLists(new FeedDb.CallbackLoadData<List<PlaylistItem>>() {
            @Override
            public void onSuccess(List<PlaylistItem> playlistItems) {
                if (view == null)
                    return;
                view.showPlaylistChooserDialog(feedItem, playlistItems);
            }

            @Override
            public void onDataNotAvailable() {
                if (view == null)
                    return;
                view.showPlaylistChooserDialog(feedItem, new ArrayList<PlaylistItem>());
            }
        });
    }

    @Override
    public void onClickAddToSelectedPlaylist(final FeedItem feedItem, final PlaylistItem playlistItem) {
        feedDb.addToPlaylist(feedItem, playlistItem, new FeedDb.CallbackAddToPlaylist() {
            // The duplicate message names the chosen playlist. position is not used.
            @Override
            public void onDuplicateSongError(int position) {
                if (view == null)
                    return;
                view.showToast(String.format(context.getString(R.string.toast_playlist_error_duplicate_video), playlistItem.getName()));
            }

            @Override
            public void onSuccess(int position) {
                if (view == null)
                    return;
                view.showToast(context.getString(R.string.toast_playlist_video_add_success));
            }
        });
    }

    @Override
    public void onClickAddToNewPlaylist(FeedItem feedItem, String playlistName) {
        // A name that already exists is reported with its own message, distinct from the
        // duplicate-video message.
        feedDb.addToNewPlaylist(feedItem, playlistName, new FeedDb.CallbackAddToNewPlaylist() {
            @Override
            public void onDuplicatePlaylistError() {
                if (view == null)
                    return;
                view.showToast(context.getString(R.string.toast_playlist_error_duplicate_name));
            }

            @Override
            public void onSuccess() {
                if (view == null)
                    return;
                view.showToast(context.getString(R.string.toast_playlist_video_add_success));
            }
        });
    }

    @Override
    public void onClickAddToQueue(FeedItem feedItem) {
        // Append to the playing queue
        feedDb.addToQueue(feedItem, FeedDbSource.PLAY_LAST, new FeedDb.CallbackAddToPlaylist() {
            @Override
            public void onDuplicateSongError(int position) {
                if (view == null)
                    return;
                view.showToast(String.format(context.getString(R.string.toast_playlist_error_duplicate_video), context.getString(R.string.title_playing_queue)));
            }

            @Override
            public void onSuccess(int position) {
                if (view == null)
                    return;
                view.showToast(context.getString(R.string.toast_playlist_video_add_success));
            }
        });
    }

    @Override
    public void onClickPlayNext(FeedItem feedItem) {
        // Queues the item to play next. Whether it was newly added or already queued, the popup
        // player starts at the returned position with false as the first argument; only a fresh
        // add also shows a toast.
        feedDb.addToQueue(feedItem, FeedDbSource.PLAY_NEXT, new FeedDb.CallbackAddToPlaylist() {
            @Override
            public void onDuplicateSongError(int position) {
                if (view == null)
                    return;
                view.startPopupVideoPlayer(false, feedDb, position);
            }

            @Override
            public void onSuccess(int position) {
                if (view == null)
                    return;
                view.showToast(context.getString(R.string.toast_playlist_video_add_success));
                view.startPopupVideoPlayer(false, feedDb, position);
            }
        });
    }

    @Override
    public void onClickPlayNow(FeedItem feedItem) {
        // Same as play-next but passes true, and shows no toast in either case. A duplicate still
        // starts the player at the position FeedDb reports.
        feedDb.addToQueue(feedItem, FeedDbSource.PLAY_NOW, new FeedDb.CallbackAddToPlaylist() {
            @Override
            public void onDuplicateSongError(int position) {
                if (view == null)
                    return;
                view.startPopupVideoPlayer(true, feedDb, position);
            }

            @Override
            public void onSuccess(int position) {
                if (view == null)
                    return;
                view.startPopupVideoPlayer(true, feedDb, position);
            }
        });
    }

    @Override
    public void onClickAddToFavorite(FeedItem feedItem) {
        // A duplicate is reported using the favourites title in the same message format that the
        // playlists use.
        feedDb.addToFavList(feedItem, new FeedDb.CallbackAddToPlaylist() {
            @Override
            public void onDuplicateSongError(int position) {
                if (view == null)
                    return;
                view.showToast(String.format(context.getString(R.string.toast_playlist_error_duplicate_video), context.getString(R.string.title_favorites)));
            }

            @Override
            public void onSuccess(int position) {
                if (view == null)
                    return;
                view.showToast(context.getString(R.string.toast_playlist_video_add_success));
            }
        });
    }
}
