/*
 * Robolectric tests for the floating popup service, each started from a queue of two videos. The
 * service is started by ChatHeadService.startService or by the full-screen compress button, and
 * startedService replays the recorded start intent into a ServiceController. The popup's window is
 * then found among the window manager's views, and its ExoPlayer is driven with seeks, end and
 * error reports. Position, volume and the chosen stream are checked as they pass between the
 * full-screen activity and the popup in both directions.
 */
package com.dalrelin.playervd.service;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dalrelin.playervd.R;
import com.dalrelin.playervd.TestSupport;
import com.dalrelin.playervd.model.AppGeneralSettings;
import com.dalrelin.playervd.model.VideoPlayerState;
import com.dalrelin.playervd.ui.activity.ExitActivity;
import com.dalrelin.playervd.ui.activity.VideoPlayerActivity;
import com.dalrelin.playervd.util.AppPreference;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static com.dalrelin.playervd.ui.activity.VideoPlayerActivityTest.activeYouTubeId;
import static com.dalrelin.playervd.ui.activity.VideoPlayerActivityTest.delivered;
import static com.dalrelin.playervd.ui.activity.VideoPlayerActivityTest.network;
import static com.dalrelin.playervd.ui.activity.VideoPlayerActivityTest.player;
import static com.dalrelin.playervd.ui.activity.VideoPlayerActivityTest.playing;
import static com.dalrelin.playervd.ui.activity.VideoPlayerActivityTest.queue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ExoPlayer popup: its floating window playing the play queue, and the hand-overs between it
 * and the full-screen VideoPlayerActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatHeadServiceTest {

    /**
     * The title the popup is expected to show for the first queued video, Mu3sVv7Pp2A.
     */
    private static final String TITLE = "Harbor Lights - Summer Nights (Official Video)";

    private Application app;

    @Before
    public void setUp() throws Exception {
        // Each test starts from a freshly reset database, so preferences and queue contents from
        // earlier tests cannot leak in.
        TestSupport.useYouTubeStandIn();
        TestSupport.resetDatabase();
        app = RuntimeEnvironment.getApplication();
        // Queues two videos. The tests expect the first to play first and the second to follow
        // when the first ends.
        queue("Mu3sVv7Pp2A", "gK7pWz2Nc4E");
    }

    @Test
    public void playsTheActiveQueueItemInAWindowThatDragsMutesAndPlaysOn() {
        ChatHeadService.startService(app);
        ServiceController<ChatHeadService> service = startedService();
        View window = window();
        SimpleExoPlayer player = player(window.findViewById(R.id.videoPlayer));
        // Streams load asynchronously, so the player has no media source until they arrive; the
        // later asserts need it.
        TestSupport.waitFor("the streams", () -> player.getMediaSource() != null);
        TestSupport.idle();
        // The number after the id follows the playback-quality setting: 18 here with the default
        // settings, 22 in the test that sets quality 22.
        assertEquals("Mu3sVv7Pp2A 18", playing(player));
        assertTrue(player.getPlayWhenReady());
        assertEquals(View.VISIBLE, window.findViewById(R.id.videoPlayer).getVisibility());
        assertEquals(View.GONE, window.findViewById(R.id.progressBar1).getVisibility());
        assertEquals(TITLE, ((TextView) window.findViewById(R.id.floatingPlayerTitleTextView)).getText().toString());
        // The default "big" popup: 0.7 of the screen's shorter side (320 px), 16:9.
        View video = window.findViewById(R.id.videoPlayer);
        // Worked through: 0.7 × 320 = 224 px wide, and 224 × 9 / 16 = 126 px high.
        assertEquals(224, video.getWidth());
        assertEquals(126, video.getHeight());

        // A drag on the video moves the window by the finger's way.
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
        int x = params.x;
        int y = params.y;
        int[] at = new int[2];
        video.getLocationInWindow(at);
        // Aims at the video's centre, so the touch lands on the video and not on the overlaid
        // buttons.
        at[0] += video.getWidth() / 2;
        at[1] += video.getHeight() / 2;
        touch(window, MotionEvent.ACTION_DOWN, at[0], at[1]);
        touch(window, MotionEvent.ACTION_MOVE, at[0] + 30, at[1] + 60);
        touch(window, MotionEvent.ACTION_UP, at[0] + 30, at[1] + 60);
        params = (WindowManager.LayoutParams) window.getLayoutParams();
        // The finger moved by (30, 60), so the window's layout x and y must shift by exactly the
        // same amount.
        assertEquals(x + 30, params.x);
        assertEquals(y + 60, params.y);

        View mute = window.findViewById(R.id.floatingToggleVolume);
        mute.performClick();
        // The toggle alternates between volume 0 and volume 1, with nothing in between.
        assertEquals(0f, player.getVolume(), 0);
        mute.performClick();
        assertEquals(1f, player.getVolume(), 0);

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        TestSupport.idle();
        // Turning the screen off pauses playback but keeps the player and window alive, so
        // playback can still continue on the next video.
        assertFalse(player.getPlayWhenReady());

        player.reportEnded();
        // Ending the first video advances to the next queue item, records it as the active id and
        // resumes playing even though it was paused.
        TestSupport.waitFor("the next video", () -> playing(player).startsWith("gK7pWz2Nc4E"));
        assertEquals("gK7pWz2Nc4E", activeYouTubeId());
        assertTrue(player.getPlayWhenReady());

        window.findViewById(R.id.floatingPlayerCloseButton).performClick();
        // Close stops the service itself; the window is only checked after destroy, which is where
        // it must be removed.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        assertTrue(windows().isEmpty());
    }

    @Test
    public void compressHandsThePlayingVideoToThePopupAndExpandHandsItBack() {
        // The full-screen activity is given the active feed id and an empty stream map, so it has
        // to fetch the streams itself.
        VideoPlayerState state = new VideoPlayerState().setVideoId(new AppPreference(app).getActiveFeedId())
                .setVideoStreamMap(new HashMap<>());
        VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class,
                delivered(VideoPlayerActivity.getNewActivityIntent(app, state))).setup().get();
        SimpleExoPlayer full = player(activity.findViewById(R.id.fullScreenVideoPlayer));
        TestSupport.waitFor("the streams", () -> full.getMediaSource() != null);
        full.seekTo(42000);
        activity.findViewById(R.id.fullScreenToggleVolume).performClick();
        // The volume toggle is clicked before compressing, so the hand-over must carry the muted
        // state along with the 42000 ms position.
        activity.findViewById(R.id.fullScreenCompressButton).performClick();
        TestSupport.idle();
        // The full-screen player is released to idle so that two players never play at once.
        assertEquals(ExoPlayer.STATE_IDLE, full.getPlaybackState());
        // The screen was its task's root: the task is closed.
        assertEquals(ExitActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // No explicit start call here: the compress click itself must have started the service.
        ServiceController<ChatHeadService> service = startedService();
        View window = window();
        SimpleExoPlayer popup = player(window.findViewById(R.id.videoPlayer));
        assertEquals("Mu3sVv7Pp2A 18", playing(popup));
        assertEquals(42000, popup.getCurrentPosition());
        assertEquals(0f, popup.getVolume(), 0);
        // The popup's mute toggle is checked to match the volume 0 inherited from the full-screen
        // player.
        assertTrue(((ToggleButton) window.findViewById(R.id.floatingToggleVolume)).isChecked());
        assertEquals(TITLE, ((TextView) window.findViewById(R.id.floatingPlayerTitleTextView)).getText().toString());

        popup.seekTo(50000);
        // A new position is set first, so the expand intent must carry the popup's current 50000
        // ms rather than the 42000 ms it received.
        window.findViewById(R.id.floatingExpandButton).performClick();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(windows().isEmpty());
        Intent expand = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), expand.getComponent().getClassName());
        activity = Robolectric.buildActivity(VideoPlayerActivity.class, delivered(expand)).setup().get();
        SimpleExoPlayer again = player(activity.findViewById(R.id.fullScreenVideoPlayer));
        assertEquals("Mu3sVv7Pp2A 18", playing(again));
        assertEquals(50000, again.getCurrentPosition());
        // The muted state survives the round trip as well as the position.
        assertEquals(0f, again.getVolume(), 0);
    }

    @Test
    public void wifiOnlyWithoutWifiAndAFailureToPlayStopThePopup() {
        // Quality 22 is set so the second half can show that the stream choice follows the
        // setting, and later that a playback error resets it.
        AppGeneralSettings settings = new AppPreference(app).getGeneralSettings().setPlaybackQuality(22);
        settings.setWifiOnlyPlay(true);
        new AppPreference(app).setGeneralSettings(settings).commit();
        // With wifi-only set and a mobile connection, the service must stop before it ever adds a
        // window.
        network(ConnectivityManager.TYPE_MOBILE);
        ChatHeadService.startService(app);
        ServiceController<ChatHeadService> service = startedService();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(windows().isEmpty());
        assertEquals(app.getString(R.string.toast_connect_to_wifi_to_play_videos), ShadowToast.getTextOfLatestToast());
        service.destroy();

        settings.setWifiOnlyPlay(false);
        new AppPreference(app).setGeneralSettings(settings).commit();
        ChatHeadService.startService(app);
        service = startedService();
        SimpleExoPlayer player = player(window().findViewById(R.id.videoPlayer));
        TestSupport.waitFor("the streams", () -> player.getMediaSource() != null);
        assertEquals("Mu3sVv7Pp2A 22", playing(player));
        player.reportEnded();
        TestSupport.waitFor("the next video", () -> playing(player).startsWith("gK7pWz2Nc4E"));
        // The toast count is taken here so the error below can be shown to add exactly one toast.
        int toasts = ShadowToast.shownToastCount();
        player.reportError(new IOException("decoder"));
        TestSupport.idle();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.toast_failed_to_load_video), ShadowToast.getTextOfLatestToast());
        // After the failure the stored quality is reset to the invalid marker, not left at 22.
        assertEquals(AppGeneralSettings.INVALID_PLAYBACK_QUALITY, new AppPreference(app).getGeneralSettings().getPlaybackQuality());
    }

    @Test
    @Config(shadows = TestSupport.NoOverlays.class)
    public void aWindowThatCantBeAddedStopsThePopup() {
        ChatHeadService.startService(app);
        ServiceController<ChatHeadService> service = startedService();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        TestSupport.idle();
        service.destroy();
    }

    /**
     * Pops the next recorded start intent, so each call consumes one start. It asserts the intent
     * targets ChatHeadService, then runs create and startCommand with flags 0 and start id 1 on a
     * service built from the delivered intent.
     */
    private ServiceController<ChatHeadService> startedService() {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(ChatHeadService.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildService(ChatHeadService.class, delivered(intent)).create().startCommand(0, 1);
    }

    /**
     * The floating windows on the screen.
     */
    private List<View> windows() {
        // Robolectric's window-manager shadow records every added view. Only views that contain
        // the popup's container count, so other windows are ignored.
        ShadowWindowManagerImpl manager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        List<View> windows = new ArrayList<>();
        for (View view : manager.getViews())
            if (view.findViewById(R.id.floatingPlayerContainer) != null)
                windows.add(view);
        return windows;
    }

    private View window() {
        List<View> windows = windows();
        // Exactly one popup window is required; zero or a duplicate fails here.
        assertEquals(1, windows.size());
        return windows.get(0);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with meta state 0. The event goes back to the
        // pool after dispatch.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
