package com.dalrelin.playervd.net;

import com.dalrelin.playervd.model.youtube.categorised.CategorisedResp;
import com.dalrelin.playervd.model.youtube.playlist.PlayListResp;
import com.dalrelin.playervd.model.youtube.video.PopularFeedResp;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * The YouTube Data API requests of the app. Each takes the endpoint's full address and its query
 * parameters.
 */
public interface ApiService {

    /**
     * playlistItems list.
     */
    @GET
    Call<PlayListResp> getPlayList(@Url String url, @QueryMap Map<String, String> params);

    /**
     * videos list.
     */
    @GET
    Call<PopularFeedResp> getPopularFeed(@Url String url, @QueryMap Map<String, String> params);

    /**
     * search list.
     */
    @GET
    Call<CategorisedResp> getCategorisedList(@Url String url, @QueryMap Map<String, String> params);
}
