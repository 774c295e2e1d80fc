package com.dalrelin.playervd.ui.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalrelin.playervd.AppController;
import com.dalrelin.playervd.R;
import com.dalrelin.playervd.TestSupport;
import com.dalrelin.playervd.data.FeedDb;
import com.dalrelin.playervd.data.FeedDbSource;
import com.dalrelin.playervd.model.AppGeneralSettings;
import com.dalrelin.playervd.model.VideoPlayerState;
import com.dalrelin.playervd.model.youtube.video.FeedItem;
import com.dalrelin.playervd.util.AppPreference;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The full-screen ExoPlayer screen, started with getNewActivityIntent on the play queue kept in the
 * database, its streams found on the YouTube stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    /**
     * The application, used for broadcasts, strings and preferences.
     */
    private Application app;
    private List<FeedItem> queue;

    @Before
    public void setUp() throws Exception {
        TestSupport.useYouTubeStandIn();
        TestSupport.resetDatabase();
        app = RuntimeEnvironment.getApplication();
        // These two are added with PLAY_LAST in this order, and the tests expect the first to be
        // the active item.
        queue = queue("Mu3sVv7Pp2A", "gK7pWz2Nc4E");
    }

    @Test
    public void playsTheActiveQueueItemSwitchesQualityMutesAndPlaysOnTheNext() {
        // The volume handed in through the state is the one the player starts with.
        VideoPlayerActivity activity = start(new VideoPlayerState().setVolume(0.6f));
        SimpleExoPlayer player = player(activity.findViewById(R.id.fullScreenVideoPlayer));
        TestSupport.waitFor("the streams", () -> player.getMediaSource() != null);
        TestSupport.idle();
        assertEquals(queue.get(0).getSnippet().getTitle(), text(activity, R.id.fullScreenTitleTextView));
        // No saved quality: the 360p stream.
        assertEquals("Mu3sVv7Pp2A 18", playing(player));
        // The chosen stream's itag is saved as the playback quality.
        assertEquals(18, settings().getPlaybackQuality());
        assertTrue(player.getPlayWhenReady());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar1).getVisibility());

        // Seeking to 42 s first shows that a quality switch keeps the position.
        player.seekTo(42000);
        activity.findViewById(R.id.settings_video).performClick();
        TestSupport.idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The dialog lists the qualities found; index 1 is 360p, the one playing.
        assertEquals("[720p, 360p, 240p, 144p]", dialog.getItems().toString());
        assertEquals(1, dialog.getSelectedIndex());
        // Row 0 is 720p; confirming it re-prepares with itag 22.
        dialog.getRecyclerView().getChildAt(0).performClick();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        TestSupport.idle();
        assertEquals("Mu3sVv7Pp2A 22", playing(player));
        assertEquals(42000, player.getCurrentPosition());
        assertEquals(22, settings().getPlaybackQuality());

        // Muting sets volume 0 and unmuting restores the earlier 0.6, not full volume.
        View mute = activity.findViewById(R.id.fullScreenToggleVolume);
        assertEquals(0.6f, player.getVolume(), 0);
        mute.performClick();
        assertEquals(0f, player.getVolume(), 0);
        mute.performClick();
        assertEquals(0.6f, player.getVolume(), 0);

        // A screen-off broadcast pauses playback.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        TestSupport.idle();
        assertFalse(player.getPlayWhenReady());

        // Ending the first video moves to the next queue item with the same saved quality, from
        // position 0, and makes it the database's active item.
        player.reportEnded();
        TestSupport.waitFor("the next video", () -> playing(player).startsWith("gK7pWz2Nc4E"));
        TestSupport.idle();
        assertEquals("gK7pWz2Nc4E 22", playing(player));
        assertEquals("gK7pWz2Nc4E", activeYouTubeId());
        assertEquals(queue.get(1).getSnippet().getTitle(), text(activity, R.id.fullScreenTitleTextView));
        assertEquals(0, player.getCurrentPosition());
        assertTrue(player.getPlayWhenReady());

        // The last video of the queue ends: the screen closes.
        player.reportEnded();
        TestSupport.waitFor("the end of the queue", activity::isFinishing);
    }

    @Test
    public void wifiOnlyClosesWithoutWifiAndOnWifiPlaysTheSavedQuality() {
        // Saves quality 22 and Wi-Fi-only play before the screen starts, so both are read at
        // start.
        AppGeneralSettings settings = settings().setPlaybackQuality(22);
        settings.setWifiOnlyPlay(true);
        new AppPreference(app).setGeneralSettings(settings).commit();
        // On a mobile network a Wi-Fi-only screen finishes at once with a toast and creates no
        // player.
        network(ConnectivityManager.TYPE_MOBILE);
        VideoPlayerActivity activity = start(new VideoPlayerState());
        assertTrue(activity.isFinishing());
        assertEquals(app.getString(R.string.toast_msg_connect_to_wifi), ShadowToast.getTextOfLatestToast());
        assertNull(player(activity.findViewById(R.id.fullScreenVideoPlayer)));

        // On Wi-Fi the saved quality 22 is played instead of the 360p default.
        network(ConnectivityManager.TYPE_WIFI);
        activity = start(new VideoPlayerState());
        SimpleExoPlayer player = player(activity.findViewById(R.id.fullScreenVideoPlayer));
        TestSupport.waitFor("the streams", () -> player.getMediaSource() != null);
        assertEquals("Mu3sVv7Pp2A 22", playing(player));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void failuresAndAnEndWithoutAutoPlayClose() {
        // A failure to play, here of the queue's second video, shows one toast and forgets the
        // saved quality.
        new AppPreference(app).setGeneralSettings(settings().setPlaybackQuality(22)).commit();
        VideoPlayerActivity activity = start(new VideoPlayerState());
        SimpleExoPlayer player = player(activity.findViewById(R.id.fullScreenVideoPlayer));
        TestSupport.waitFor("the streams", () -> player.getMediaSource() != null);
        // Ending the first video reaches the second, so the error below is reported on the second.
        player.reportEnded();
        TestSupport.waitFor("the next video", () -> playing(player).startsWith("gK7pWz2Nc4E"));
        player.reportError(new IOException("decoder"));
        TestSupport.idle();
        assertTrue(activity.isFinishing());
        // Exactly one toast is shown for the failure.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.toast_failed_to_load_video), ShadowToast.getTextOfLatestToast());
        assertEquals(AppGeneralSettings.INVALID_PLAYBACK_QUALITY, settings().getPlaybackQuality());

        // With auto-play off, an ended video closes the screen and leaves the ended item active.
        new AppPreference(app).setGeneralSettings(settings().setAutoPlay(false)).commit();
        activity = start(new VideoPlayerState());
        SimpleExoPlayer second = player(activity.findViewById(R.id.fullScreenVideoPlayer));
        TestSupport.waitFor("the streams", () -> second.getMediaSource() != null);
        second.reportEnded();
        TestSupport.idle();
        assertTrue(activity.isFinishing());
        assertEquals("gK7pWz2Nc4E", activeYouTubeId());

        // A queued video that YouTube no longer serves has no streams.
        FeedItem gone = queue.get(1);
        gone.setYoutubeId("gone0000000");
        add(FeedDbSource.PLAY_NOW, gone);
        VideoPlayerActivity third = start(new VideoPlayerState());
        TestSupport.waitFor("the answer", third::isFinishing);
        // Finding no streams closes the screen with the network-error toast, and the player is
        // never prepared.
        assertEquals(app.getString(R.string.toast_msg_network_error), ShadowToast.getTextOfLatestToast());
        assertNull(player(third.findViewById(R.id.fullScreenVideoPlayer)).getMediaSource());
    }

    /**
     * Starts the screen for the active queue item with the given state, as a caller hands it over.
     */
    private VideoPlayerActivity start(VideoPlayerState state) {
        // An empty stream map makes the screen fetch the streams itself for the active item.
        state.setVideoId(new AppPreference(app).getActiveFeedId()).setVideoStreamMap(new HashMap<>());
        // The intent goes through a Parcel, so the state must survive parceling as in a real
        // start.
        return Robolectric.buildActivity(VideoPlayerActivity.class,
                delivered(VideoPlayerActivity.getNewActivityIntent(app, state))).setup().get();
    }

    private AppGeneralSettings settings() {
        return new AppPreference(app).getGeneralSettings();
    }

    /**
     * The device's connected network: ConnectivityManager.TYPE_WIFI or TYPE_MOBILE.
     */
    public static void network(int type) {
        // Sets a connected active network of the given type on the ConnectivityManager shadow.
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static String text(VideoPlayerActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Queues the videos as the video menu's "add to queue" does, with the items of the videos answer.
     */
    public static List<FeedItem> queue(String... ids) throws IOException {
        Map<String, String> params = new HashMap<>();
        params.put("id", String.join(",", ids));
        params.put("part", "snippet,contentDetails,statistics");
        List<FeedItem> items = AppController.getApiService()
                .getPopularFeed("https://www.googleapis.com/youtube/v3/videos", params).execute().body().getFeedItems();
        for (FeedItem item : items)
            add(FeedDbSource.PLAY_LAST, item);
        return items;
    }

    private static void add(int queueAction, FeedItem item) {
        // The database reports on another thread, so the position from either callback is
        // collected and waited for; a duplicate counts as done.
        List<Integer> added = new ArrayList<>();
        FeedDbSource.getInstance(RuntimeEnvironment.getApplication()).addToQueue(item, queueAction,
                new FeedDb.CallbackAddToPlaylist() {
                    public void onSuccess(int position) { added.add(position); }
                    public void onDuplicateSongError(int duplicateIndex) { added.add(duplicateIndex); }
                });
        TestSupport.waitFor("the queued video", () -> !added.isEmpty());
    }

    /**
     * The YouTube id of the active queue item.
     */
    public static String activeYouTubeId() {
        // Holds null when the active item is not found, so the wait still ends.
        List<FeedItem> found = new ArrayList<>();
        FeedDbSource.getInstance(RuntimeEnvironment.getApplication()).getVideoFeedItem(
                new AppPreference(RuntimeEnvironment.getApplication()).getActiveFeedId(), new FeedDb.CallbackLoadData<FeedItem>() {
                    public void onSuccess(FeedItem data) { found.add(data); }
                    public void onDataNotAvailable() { found.add(null); }
                });
        TestSupport.waitFor("the active video", () -> !found.isEmpty());
        return found.get(0) == null ? null : found.get(0).getYoutubeId();
    }

    public static SimpleExoPlayer player(View view) {
        // Gives null when the screen finished before creating a player.
        return ((SimpleExoPlayerView) view).getPlayer();
    }

    /**
     * The video id and format (itag) of the stream the player was prepared with.
     */
    public static String playing(SimpleExoPlayer player) {
        Uri uri = ((ExtractorMediaSource) player.getMediaSource()).getUri();
        // For example "Mu3sVv7Pp2A 22" for the 720p stream.
        return uri.getQueryParameter("id") + " " + uri.getQueryParameter("itag");
    }

    /**
     * The intent as the system hands it to another component: through a Parcel.
     */
    public static Intent delivered(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // The read position is rewound to 0 before the intent is read back from what was just
        // written.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        // The parcel is returned to the pool only after the copy has been read.
        parcel.recycle();
        return copy;
    }
}
