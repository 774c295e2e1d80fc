/*
 * Takes text shared to the app, searches YouTube videos with it and plays the first matching
 * video. onCreate keeps the shared EXTRA_TEXT in url, then checkPermission either asks for the
 * draw-over-apps permission on Android M and later or goes straight to initPlayback. initPlayback
 * opens the FeedDb, starts the search and finishes the activity. The rest runs in Retrofit
 * callbacks: search results give video ids, a videos request fetches their details, and the first
 * returned FeedItem is queued as PLAY_NOW and played through MediaUtils.
 */
package com.dalrelin.playervd.ui.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dalrelin.playervd.AppController;
import com.dalrelin.playervd.data.FeedDb;
import com.dalrelin.playervd.data.FeedDbSource;
import com.dalrelin.playervd.model.youtube.categorised.CategorisedResp;
import com.dalrelin.playervd.model.youtube.categorised.Item;
import com.dalrelin.playervd.model.youtube.video.FeedItem;
import com.dalrelin.playervd.model.youtube.video.PopularFeedResp;
import com.dalrelin.playervd.youtube.MediaUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class FloatingPopupActivity extends BaseActivity {
    private static final int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 101;
    private static final int PERMISSION_READ_STORAGE = 102;

    /**
     * Empty unless the launching intent carried shared text; it becomes the search query.
     */
    String url = "";

    private EditText mUrlEditText;
    private LinearLayout mShareViewContainer;

    private FeedDb feedDb;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getExtras() is null for an intent without extras, and the call on it then throws into
        // the catch.
        try {
            url = getIntent().getExtras().getString(Intent.EXTRA_TEXT);
        } catch (Exception e) {
            // No shared text; keep the current url
        }

        checkPermission();
    }

    private void processUrl(String  query){

        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String countryCode = manager.getSimCountryIso();

        Map<String, String> queryParams = new HashMap<>();
        // Search parameters: the shared text is the query, and type restricts results to videos,
        // whose ids feed fetchVideoInfo.
        queryParams.put("q", query);
        queryParams.put("key", "YOUR_YOUTUBE_API_KEY");
        queryParams.put("part", "snippet");
        queryParams.put("type", "video");

        Call<CategorisedResp> call = AppController.getApiService().getCategorisedList("https://www.googleapis.com/youtube/v3/search", queryParams);

        call.enqueue(new retrofit2.Callback<CategorisedResp>() {
            @Override
            public void onResponse(Call<CategorisedResp> call, Response<CategorisedResp> response) {
                // The two handleResponse overloads are chosen by body type; body() is null for an
                // unsuccessful response, which they log as a failure.
                handleResponse(response.body());
            }

            @Override
            public void onFailure(Call<CategorisedResp> call, Throwable t) {
                Log.d("failure", "failed");
            }
        });
    }

    private void handleResponse(CategorisedResp response){
        if (response != null && response.getItems() != null){
            // An empty result list ends the chain silently, unlike a null body or list, which is
            // logged.
            if (response != null && response.getItems().size() > 0){
                fetchVideoInfo(response.getItems());
            }
        } else {
            Log.d("failure", "failed");
        }
    }

    private void fetchVideoInfo(List<Item> items){
        Map<String, String> queryParams = new HashMap<>();

        List<String> videoIds = new ArrayList<>();
        for (Item item : items) {
            // Results without an id object or video id are skipped; the rest are sent as one
            // comma-separated id list, so ids a and b become a,b.
            if (item.getId() != null && !TextUtils.isEmpty(item.getId().getVideoId())){
                videoIds.add(item.getId().getVideoId());
            }
        }

        queryParams.put("id", TextUtils.join(",", videoIds));
        queryParams.put("key", "YOUR_YOUTUBE_API_KEY");
        queryParams.put("part", "snippet,contentDetails,statistics");

        Call<PopularFeedResp> call = AppController.getApiService().getPopularFeed("https://www.googleapis.com/youtube/v3/videos", queryParams);

        call.enqueue(new retrofit2.Callback<PopularFeedResp>() {
            @Override
            public void onResponse(Call<PopularFeedResp> call, Response<PopularFeedResp> response) {
                handleResponse(response.body());
            }

            @Override
            public void onFailure(Call<PopularFeedResp> call, Throwable t) {
                Log.d("failure", "failed");
            }
        });
    }

    private void handleResponse(PopularFeedResp response){
        if (response != null && response.getFeedItems() != null){
            if (response != null && response.getFeedItems().size() > 0){
                // Only the first returned video is played; the other details are ignored.
                addToQueue(response.getFeedItems().get(0));
            }
        } else {
            Log.d("failure", "failed");
        }
    }

    private void addToQueue(FeedItem item) {
        // Needs feedDb, which initPlayback assigns before starting the search.
        feedDb.addToQueue(item, FeedDbSource.PLAY_NOW, new FeedDb.CallbackAddToPlaylist() {
            @Override public void onSuccess(int playlistId) {
                MediaUtils.playVideoNow(FloatingPopupActivity.this, feedDb, playlistId);
            }

            // A video already in the queue is still played, using the playlist id the callback
            // reports.
            @Override public void onDuplicateSongError(int playlistId) {
                MediaUtils.playVideoNow(FloatingPopupActivity.this, feedDb, playlistId);
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.M) @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a denied overlay request finishes without playing; any other result, including a
        // granted one, goes on to initPlayback.
        if (requestCode == ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE && !Settings.canDrawOverlays(this)) {
            finish();
        } else {
            initPlayback();
        }
    }

    private void checkPermission() {
        // Before Android M the overlay permission is granted at install, so playback starts
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName())), ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
            } else {
                initPlayback();
            }
        } else {
            initPlayback();
        }
    }

    private void initPlayback(){
        feedDb = FeedDbSource.getInstance(this);
        processUrl(url);
        // The activity finishes without waiting for the requests, whose callbacks carry on the
        // search, queueing and playback.
        finish();
    }
}
