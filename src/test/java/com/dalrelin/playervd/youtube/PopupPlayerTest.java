package com.dalrelin.playervd.youtube;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.dalrelin.playervd.R;
import com.dalrelin.playervd.TestSupport;
import com.dalrelin.playervd.data.FeedDb;
import com.dalrelin.playervd.data.FeedDbSource;
import com.dalrelin.playervd.model.youtube.video.FeedItem;
import com.dalrelin.playervd.ui.activity.MainActivity;
import com.dalrelin.playervd.ui.adapter.PopularFeedAdapter;
import com.dalrelin.playervd.util.AppPreference;
import com.jaltator.youtubeplayer_core.player.YouTubePlayerBridge;
import com.jaltator.youtubeplayer_core.player.YouTubePlayerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The popup player (BasicYTPlayerService) and its full-screen hand-over (BasicYTPlayer), started
 * from the Popular feed's video menu. The tests play the player page's part through its bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class PopupPlayerTest {
    private Application app;
    private ActivityController<MainActivity> main;
    private List<FeedItem> popular;
    private ServiceController<BasicYTPlayerService> popup;
    private YouTubePlayerView view;

    @Before
    public void setUp() throws Exception {
        TestSupport.useYouTubeStandIn();
        TestSupport.resetDatabase();
        // The players' shared view model lives in a static field: each test starts a fresh app.
        Field model = MediaUtils.class.getDeclaredField("ytViewModel");
        model.setAccessible(true);
        model.set(null, null);
        ShadowSettings.setCanDrawOverlays(true);
        app = RuntimeEnvironment.getApplication();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView list = main.get().findViewById(R.id.list);
        TestSupport.waitFor("the Popular feed", () -> list.getAdapter().getItemCount() > 3);
        popular = ((PopularFeedAdapter) list.getAdapter()).getValues();
    }

    @After
    public void tearDown() {
        if (popup != null) {
            popup.destroy();
        }
    }

    @Test
    public void playNowFromPopularPlaysTheQueueInThePopup() {
        queue(0);
        queue(1);
        menu(2, R.id.playNow);
        startPopup();
        // The queue is [0, 2, 1]: play now put row 2 after the active row 0.
        assertEquals(1, overlays());
        assertEquals(load(2, "0.0"), js());
        TextView title = view.findViewById(R.id.ytp_video_title);
        TestSupport.waitFor("the title", () -> popular.get(2).getSnippet().getTitle().equals(title.getText().toString()));

        // Play next while the popup plays puts row 3 after the playing video: [0, 2, 3, 1].
        TestSupport.playerRunning();
        menu(3, R.id.playNext);
        TestSupport.waitFor("the new queue", () -> MediaUtils.getYtViewModel().getVideoList().getValue() != null);

        bridge().sendStateChange("ENDED");
        TestSupport.idle();
        assertEquals(load(3, "0.0"), js());
        // Play next now goes after row 3, the one playing: [0, 2, 3, 4, 1].
        menu(4, R.id.playNext);
        TestSupport.waitFor("the new queue", () -> MediaUtils.getYtViewModel().getVideoList().getValue().size() == 5);
        bridge().sendStateChange("ENDED");
        TestSupport.idle();
        assertEquals(load(4, "0.0"), js());
        bridge().sendStateChange("ENDED");
        TestSupport.idle();
        assertEquals(load(1, "0.0"), js());
        // The end of the queue loads nothing more, nor does its end after a replay.
        bridge().sendStateChange("ENDED");
        bridge().sendStateChange("ENDED");
        TestSupport.idle();
        assertEquals(load(1, "0.0"), js());
    }

    @Test
    public void popupDragsPausesOnScreenOffAndCloses() {
        menu(0, R.id.playNow);
        startPopup();

        View panel = view.findViewById(R.id.ytp_panel);
        panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 90, 0));
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
        assertEquals(50, params.x);
        assertEquals(180, params.y);

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        TestSupport.idle();
        assertEquals("pauseVideo()", js());

        ((ViewGroup) view.findViewById(R.id.ytp_extra_views)).getChildAt(0).performClick();
        assertTrue(shadowOf(popup.get()).isStoppedBySelf());
        popup.destroy();
        popup = null;
        assertEquals(0, overlays());

        // A video started later plays: the earlier screen-off doesn't pause it.
        menu(1, R.id.playNow);
        startPopup();
        assertEquals(load(1, "0.0"), js());
    }

    @Test
    public void fullScreenRoundTripKeepsListPositionAndSecond() {
        queue(0);
        queue(1);
        queue(3);
        menu(2, R.id.playNow);
        startPopup();
        // The queue is [0, 2, 1, 3].
        bridge().sendVideoCurrentTime("42.5");
        TestSupport.idle();

        ActivityController<BasicYTPlayer> screen = fullScreen();
        BasicYTPlayer player = screen.get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        assertEquals(load(2, "42.5"), js());
        // The handed-over second belongs to the handed-over video: the next one starts at 0.
        bridge().sendStateChange("ENDED");
        TestSupport.idle();
        assertEquals(load(1, "0.0"), js());
        assertEquals(popular.get(1).getYoutubeId(), active());

        bridge().sendVideoCurrentTime("73.0");
        TestSupport.idle();
        player.onBackPressed();
        assertTrue(player.isFinishing());
        screen.pause().stop().destroy();
        startPopup();
        assertEquals(load(1, "73.0"), js());
        // The queue came back whole, and the next video starts at 0 in the popup too.
        bridge().sendStateChange("ENDED");
        TestSupport.idle();
        assertEquals(load(3, "0.0"), js());

        // Leaving full screen with its button hands back the same way.
        screen = fullScreen();
        bridge().sendVideoCurrentTime("80.0");
        TestSupport.idle();
        view.findViewById(R.id.ytp_full_screen_button).performClick();
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        startPopup();
        assertEquals(load(3, "80.0"), js());

        // The last video ending again after a replay loads nothing in full screen either.
        fullScreen();
        bridge().sendStateChange("ENDED");
        bridge().sendStateChange("ENDED");
        TestSupport.idle();
        assertEquals(load(3, "0.0"), js());
    }

    @Test
    public void theOnlyVideoEndedStaysForEveryHandOver() {
        menu(0, R.id.playNow);
        startPopup();
        bridge().sendStateChange("ENDED");
        TestSupport.idle();

        // Ended in the popup, it is the one that full screen loads.
        ActivityController<BasicYTPlayer> screen = fullScreen();
        assertEquals(load(0, "0.0"), js());
        bridge().sendStateChange("ENDED");
        TestSupport.idle();

        // Ended in full screen, back loads it in the popup.
        screen.get().onBackPressed();
        screen.pause().stop().destroy();
        startPopup();
        assertEquals(load(0, "0.0"), js());
    }

    @Test
    public void backBeforeFullScreenIsReadyAndAnOtherListOfTheSameLength() {
        queue(0);
        menu(1, R.id.playNow);
        startPopup();
        bridge().sendVideoCurrentTime("12.0");
        TestSupport.idle();

        // Back before the full-screen player is ready gives the popup its video back.
        ActivityController<BasicYTPlayer> screen = openFullScreen();
        screen.get().onBackPressed();
        screen.pause().stop().destroy();
        startPopup();
        assertEquals(load(1, "12.0"), js());

        // A handoff of rows [2, 3] after [0, 1] loads from the new list.
        fullScreen();
        YouTubePlayData data = new YouTubePlayData();
        data.setVideoList(new ArrayList<>(Arrays.asList(popular.get(2).getYoutubeId(), popular.get(3).getYoutubeId())));
        data.setPosition(1);
        MediaUtils.getYtViewModel().getDataFromService().postValue(data);
        TestSupport.idle();
        assertEquals(load(3, "0.0"), js());
    }

    @Test
    @Config(shadows = TestSupport.NoOverlays.class)
    public void aWindowThatCantBeAddedStopsThePopup() {
        menu(0, R.id.playNow);
        Intent[] started = new Intent[1];
        TestSupport.waitFor("the popup's start", () -> (started[0] = shadowOf(app).getNextStartedService()) != null);
        popup = Robolectric.buildService(BasicYTPlayerService.class, started[0]).create().startCommand(0, 1);
        assertTrue(shadowOf(popup.get()).isStoppedBySelf());
    }

    /**
     * Presses the popup's full-screen button and does the host's part for the screen it starts.
     */
    private ActivityController<BasicYTPlayer> fullScreen() {
        ActivityController<BasicYTPlayer> screen = openFullScreen();
        ready();
        return screen;
    }

    private ActivityController<BasicYTPlayer> openFullScreen() {
        view.findViewById(R.id.ytp_full_screen_button).performClick();
        assertTrue(shadowOf(popup.get()).isStoppedBySelf());
        popup.destroy();
        popup = null;
        assertEquals(0, overlays());
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(BasicYTPlayer.class.getName(), intent.getComponent().getClassName());
        ActivityController<BasicYTPlayer> screen = Robolectric.buildActivity(BasicYTPlayer.class, intent).setup();
        view = screen.get().findViewById(R.id.youtube_player_view);
        return screen;
    }

    /**
     * Picks an entry of a Popular row's menu, as the user does with the row's menu button.
     */
    private void menu(int row, int itemId) {
        RecyclerView list = main.get().findViewById(R.id.list);
        list.scrollToPosition(row);
        TestSupport.idle();
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.moreButton).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
    }

    private void queue(int row) {
        int toasts = ShadowToast.shownToastCount();
        menu(row, R.id.addToQueue);
        TestSupport.waitFor("the queue", () -> ShadowToast.shownToastCount() > toasts);
    }

    /**
     * Does the host's part for the service the app asked to start, then lets its page report ready.
     */
    private void startPopup() {
        Intent[] started = new Intent[1];
        TestSupport.waitFor("the popup's start", () -> (started[0] = shadowOf(app).getNextStartedService()) != null);
        assertEquals(BasicYTPlayerService.class.getName(), started[0].getComponent().getClassName());
        popup = Robolectric.buildService(BasicYTPlayerService.class, started[0]).create().startCommand(0, 1);
        view = null;
        for (View window : windows()) {
            if (window instanceof YouTubePlayerView) {
                view = (YouTubePlayerView) window;
            }
        }
        ready();
    }

    private void ready() {
        bridge().sendYouTubeIFrameAPIReady();
        TestSupport.idle();
        bridge().sendReady();
        TestSupport.idle();
    }

    private List<View> windows() {
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return windowManager.getViews();
    }

    private int overlays() {
        int count = 0;
        for (View window : windows()) {
            count += window instanceof YouTubePlayerView ? 1 : 0;
        }
        return count;
    }

    private YouTubePlayerBridge bridge() {
        return (YouTubePlayerBridge) shadowOf((WebView) view.getChildAt(0)).getJavascriptInterface(YouTubePlayerBridge.NAME);
    }

    private String js() {
        return shadowOf((WebView) view.getChildAt(0)).getLastEvaluatedJavascript();
    }

    /**
     * The queue's stored active video, once the database has done what it was asked before.
     */
    private String active() {
        String[] id = new String[1];
        FeedDb db = FeedDbSource.getInstance(app);
        db.getPlayingQueue(new FeedDb.CallbackLoadData<List<FeedItem>>() {
            public void onSuccess(List<FeedItem> queue) {
                db.getVideoFeedItem(new AppPreference(app).getActiveFeedId(), new FeedDb.CallbackLoadData<FeedItem>() {
                    public void onSuccess(FeedItem item) { id[0] = item.getYoutubeId(); }
                    public void onDataNotAvailable() { id[0] = ""; }
                });
            }
            public void onDataNotAvailable() { id[0] = ""; }
        });
        TestSupport.waitFor("the active video", () -> id[0] != null);
        return id[0];
    }

    private String load(int row, String second) {
        return "loadVideo('" + popular.get(row).getYoutubeId() + "', " + second + ")";
    }
}
