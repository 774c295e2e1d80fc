/*
 * Shows the YouTube player in a draggable overlay window whose width comes from a size setting and
 * whose height keeps a 16:9 ratio. When the player is ready, it observes four LiveData values of
 * the shared YTViewModel: list updates, play-data handoffs, a stop flag and a pause flag. A
 * handoff sets videoIds, position and startTime and loads that video; ENDED advances through the
 * list as in the activity. Entering full screen starts BasicYTPlayer, posts the list, position and
 * current second to getDataFromService, and stops the service. onCreate adds the window and
 * registers a screen on/off receiver, and onDestroy removes both.
 */
package com.dalrelin.playervd.youtube;

import android.annotation.SuppressLint;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleService;
import android.arch.lifecycle.Observer;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dalrelin.playervd.R;
import com.dalrelin.playervd.model.AppGeneralSettings;
import com.dalrelin.playervd.util.AppPreference;
import com.dalrelin.playervd.youtube.utils.NetworkUtils;
import com.dalrelin.playervd.youtube.utils.YouTubeDataEndpoint;
import com.jaltator.youtubeplayer_core.player.PlayerConstants;
import com.jaltator.youtubeplayer_core.player.YouTubePlayer;
import com.jaltator.youtubeplayer_core.player.YouTubePlayerView;
import com.jaltator.youtubeplayer_core.player.listeners.AbstractYouTubePlayerListener;
import com.jaltator.youtubeplayer_core.player.listeners.YouTubePlayerFullScreenListener;
import com.jaltator.youtubeplayer_core.ui.PlayerUIController;
import com.jaltator.youtubeplayer_core.utils.YouTubePlayerTracker;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class BasicYTPlayerService extends LifecycleService {

    /**
     * The check is left to NetworkUtils.isServiceRunning for this class; the activity uses it to
     * avoid starting the service when it already runs.
     */
    public static boolean isRunning(Context context) {
        return NetworkUtils.isServiceRunning(context, BasicYTPlayerService.class);
    }

    /**
     * Only the ratio of these two values matters: they turn the popup width into a 16:9 height.
     */
    private static final int ASPECT_RATIO_WIDTH = 1280;
    private static final int ASPECT_RATIO_HEIGHT = 720;
    private WindowManager windowManager;
    private YouTubePlayerView youTubePlayerView;
    private YouTubePlayer youTubePlayer;
    private YTViewModel ytViewModel;


    private AppGeneralSettings appGeneralSettings;
    /**
     * These width fractions of the shorter screen side are chosen by the four size indices below.
     */
    private static final float RATIO_WIDTH_MAX_FLOATING_WINDOW = 0.9f;
    private static final float RATIO_WIDTH_BIG_FLOATING_WINDOW = 0.7f;
    private static final float RATIO_WIDTH_MEDIUM_FLOATING_WINDOW = 0.5f;
    private static final float RATIO_WIDTH_SMALL_FLOATING_WINDOW = 0.4f;

    /**
     * Values the saved setting getPopupPlayerSizeSelectedIndex is matched against.
     */
    private static final int INDEX_SMALL_WINDOW = 0;
    private static final int INDEX_MEDIUM_WINDOW = 1;
    private static final int INDEX_BIG_WINDOW = 2;
    private static final int INDEX_MAX_WINDOW = 3;

    /**
     * Computed once in onCreate and used as the fixed overlay size in pixels.
     */
    private int mPopupWidth;
    private int mPopupHeight;


    /**
     * As in the activity: the ids in play order, the index of the current one and the offset in
     * seconds for the next load or cue.
     */
    private List<String> videoIds = new ArrayList<>();
    private Integer position = 0;
    float startTime = 0;

    /**
     * Created in the initialize callback; its current second goes into the full-screen handoff.
     */
    private YouTubePlayerTracker mTracker;

    /**
     * All four observers are built in onCreate and registered in onReady, so no update is applied
     * before the player exists.
     */
    Observer<List<String>> listObserver;
    Observer<YouTubePlayData> dataObserver;
    Observer<Boolean> statusObserver;
    Observer<Boolean> pauseObserver;

    /**
     * Window type of the overlay, chosen by SDK level in onCreate.
     */
    int LAYOUT_FLAG;
    private BroadcastReceiver mReceiver;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate() {
        super.onCreate();

        // Used to add, move and remove the overlay view.
        windowManager = ((WindowManager) getSystemService(WINDOW_SERVICE));
        ytViewModel = MediaUtils.getYtViewModel();

        listObserver = new Observer<List<String>>() {
            @Override
            public void onChanged(@Nullable List<String> newList) {
                // An empty list adopts newList as is; otherwise videoIds is made equal to it
                // through diffList.
                if (videoIds.size() == 0) {
                    videoIds = newList;
                } else
                    diffList(newList);
            }
        };


        // The settings are read once at creation, so a size change applies to the next popup only.
        appGeneralSettings = new AppPreference(getApplicationContext()).getGeneralSettings();


        statusObserver = new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                if (aBoolean != null && aBoolean) {
                    // A true status clears keep-screen-on and stops the service; onDestroy then
                    // removes the window.
                    youTubePlayerView.setKeepScreenOn(false);
                    stopSelf();
                }
            }
        };
        pauseObserver = new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                if (aBoolean != null && aBoolean) {
                    if (youTubePlayer != null) {
                        youTubePlayer.pause();
                    }
                    // Consumed, so a popup started later is not paused at once.
                    ytViewModel.getPause().postValue(null);
                }
            }
        };
        dataObserver = new Observer<YouTubePlayData>() {
            @Override
            public void onChanged(@Nullable YouTubePlayData youTubePlayData) {
                if (youTubePlayData != null) {
                    if (youTubePlayData.getVideoList() != null) {
                        if (videoIds.size() == 0)
                            videoIds = youTubePlayData.getVideoList();
                        else
                            diffList(youTubePlayData.getVideoList());
                    }

                    startTime = youTubePlayData.getStartTime();

                    position = youTubePlayData.getPosition();
                    if (youTubePlayer != null) {
                        // The loaded or cued id is the one at the handed-over position, played
                        // from the handed-over second.
                        loadVideo(youTubePlayer, videoIds.get(position));
                    }
                    // Consumes the handoff so that it is not replayed to a later observer.
                    ytViewModel.getDataToService().postValue(null);
                }
            }
        };


        Display display = this.windowManager.getDefaultDisplay();
        Point szWindow = new Point();
        display.getSize(szWindow);
        // Sizing uses the shorter screen side, so the popup width does not depend on orientation;
        // on a 1080x1920 display this is 1080.
        int maxWidth = Math.min(szWindow.x, szWindow.y);


        youTubePlayerView = new YouTubePlayerView(this);
        youTubePlayerView.getPlayerUIController().showUI(false);


        // An index outside 0 to 3 matches no case and keeps the full shorter side as the width
        // with all controls shown.
        switch (appGeneralSettings.getPopupPlayerSizeSelectedIndex()) {
            case INDEX_MAX_WINDOW:
                maxWidth = (int) (maxWidth * RATIO_WIDTH_MAX_FLOATING_WINDOW);
                break;
            case INDEX_BIG_WINDOW:
                maxWidth = (int) (maxWidth * RATIO_WIDTH_BIG_FLOATING_WINDOW);
                break;
            case INDEX_MEDIUM_WINDOW:
                maxWidth = (int) (maxWidth * RATIO_WIDTH_MEDIUM_FLOATING_WINDOW);
                // The medium and small windows hide controls that would not fit; the small one
                // also hides the time labels.
                youTubePlayerView.defaultPlayerUIController.showSeekBar(false);
                break;
            case INDEX_SMALL_WINDOW:
                maxWidth = (int) (maxWidth * RATIO_WIDTH_SMALL_FLOATING_WINDOW);
                youTubePlayerView.defaultPlayerUIController.showCurrentTime(false);
                youTubePlayerView.defaultPlayerUIController.showDuration(false);
                youTubePlayerView.defaultPlayerUIController.showSeekBar(false);
                break;
        }

        mPopupWidth = maxWidth;
        // Height is width times 720/1280; with 1080 and the medium ratio, the width is 540 and the
        // height 540/1280*720 = 303.75, truncated to 303.
        mPopupHeight = (int) (mPopupWidth / (float) ASPECT_RATIO_WIDTH * ASPECT_RATIO_HEIGHT);
        youTubePlayerView.setKeepScreenOn(true);

        initYouTubePlayerView();

        // From Android O on, overlays need TYPE_APPLICATION_OVERLAY; older releases use
        // TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }


        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                mPopupWidth,
                mPopupHeight,
                LAYOUT_FLAG,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        // With a top-left gravity, x and y are offsets from the screen's top-left corner; the
        // popup starts at the left edge, 100 px down.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = 0;
        params.y = 100;

        // The panel's touch listener both drags the window and toggles the controls. It returns
        // true for every event, so it keeps the whole gesture.
        youTubePlayerView.defaultPlayerUIController.panel.setOnTouchListener(new View.OnTouchListener() {
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The window position and the raw touch point are saved on DOWN, so each
                        // MOVE adds the total finger travel to where the window started.
                        initialX = params.x;
                        initialY = params.y;
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // The toggle runs on every UP, including the one that ends a drag.
                        youTubePlayerView.defaultPlayerUIController.toggleControlsVisibility();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        params.x = initialX + (int) (event.getRawX() - initialTouchX);
                        params.y = initialY + (int) (event.getRawY() - initialTouchY);
                        // The new x and y take effect only once the layout is updated with the
                        // window manager.
                        windowManager.updateViewLayout(youTubePlayerView, params);
                        break;
                }
                return true;
            }
        });
        ImageView closeBtn = new ImageView(this);
        closeBtn.setImageResource(R.drawable.ic_close_w);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                youTubePlayerView.setKeepScreenOn(false);
                stopSelf();
            }
        });
        // The close button is added to the player's own controller view, so it moves with the
        // window.
        youTubePlayerView.getPlayerUIController().addView(closeBtn);

        // Adding an overlay window needs the draw-over-other-apps permission; without it
        // WindowManager throws, and the service stops.
        try {
            windowManager.addView(youTubePlayerView, params);
        } catch (Exception e) {
            stopSelf();
        }

        // The receiver is told about both screen-on and screen-off broadcasts.
        final IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);

        mReceiver = new LockScreenReceiver();
        registerReceiver(mReceiver, filter);
    }

    /**
     * Walks the shared prefix and inserts newList's entry at each index where the ids differ, then
     * appends newList's remaining entries at the end, then drops entries from the end until both
     * sizes match. For example, [a,b] against [a,b,c,d] appends c and d; [a,b,c,d,e] against
     * [a,b,c] removes d and e.
     */
    private void diffList(List<String> newList) {
        int index = 0;

        for (; index < Math.min(videoIds.size(), newList.size()); index++) {
            if (!videoIds.get(index).equals(newList.get(index))) {
                videoIds.add(index, newList.get(index));
            }
        }

        if (videoIds.size() < newList.size()) {
            for (int newIndex = videoIds.size(); videoIds.size() < newList.size(); newIndex++) {
                videoIds.add(newIndex, newList.get(newIndex));
            }
        }

        while (videoIds.size() != newList.size()) {
            videoIds.remove(videoIds.size() - 1);
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        youTubePlayerView.getPlayerUIController().getMenu().dismiss();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_NOT_STICKY means the system does not recreate the service after it kills it; a new
        // popup needs a fresh start.
        return START_NOT_STICKY;
    }

    private void initYouTubePlayerView() {
        initPlayerMenu();
        // The player view follows the service's lifecycle, which its removal in onDestroy also
        // ends.
        getLifecycle().addObserver(youTubePlayerView);
        youTubePlayerView.initialize(youTubePlayer -> {
            this.youTubePlayer = youTubePlayer;
            mTracker = new YouTubePlayerTracker();
            youTubePlayer.addListener(mTracker);

            youTubePlayer.addListener(new AbstractYouTubePlayerListener() {
                @Override
                public void onReady() {
                    // Registration waits for the ready player; values posted earlier stay in the
                    // LiveData and arrive at this point.
                    ytViewModel.getVideoList().observe(BasicYTPlayerService.this, listObserver);
                    ytViewModel.getDataToService().observe(BasicYTPlayerService.this, dataObserver);
                    ytViewModel.getStatus().observe(BasicYTPlayerService.this, statusObserver);
                    ytViewModel.getPause().observe(BasicYTPlayerService.this, pauseObserver);
                }

                @Override
                public void onStateChange(@NonNull PlayerConstants.PlayerState state) {
                    super.onStateChange(state);
                    // After the last entry, position stays on it and nothing more loads;
                    // the handed-over second belongs to the handed-over video only.
                    if (state == PlayerConstants.PlayerState.ENDED) {
                        if (position + 1 < videoIds.size()) {
                            position = position + 1;
                            startTime = 0;
                            loadVideo(youTubePlayer, videoIds.get(position));
                            MediaUtils.moveActiveToNext(getApplicationContext());
                        }
                    }

                    if (state == PlayerConstants.PlayerState.UNSTARTED) {
                        youTubePlayerView.getPlayerUIController().showUI(false);
                    }
                    if (state == PlayerConstants.PlayerState.PLAYING) {
                        youTubePlayerView.getPlayerUIController().showUI(true);
                    }
                }
            });
            addFullScreenListenerToPlayer(youTubePlayer);
        }, true);
    }


    private void initPlayerMenu() {
        youTubePlayerView.getPlayerUIController().showMenuButton(false);
    }

    private void loadVideo(YouTubePlayer youTubePlayer, String videoId) {
        // A LifecycleService reaches STARTED but never RESUMED, so STARTED is the state in which
        // the video plays rather than only being cued.
        if (getLifecycle().getCurrentState() == Lifecycle.State.STARTED) {
            youTubePlayer.loadVideo(videoId, startTime);
        } else {
            youTubePlayer.cueVideo(videoId, startTime);
        }
        setVideoTitle(youTubePlayerView.getPlayerUIController(), videoId);
    }

    private void addFullScreenListenerToPlayer(YouTubePlayer youTubePlayer) {
        youTubePlayerView.addFullScreenListener(new YouTubePlayerFullScreenListener() {
            @Override
            public void onYouTubePlayerEnterFullScreen() {
                Log.e("FullScreen", "Enter");
                youTubePlayerView.setKeepScreenOn(false);
                // Starting an activity from a service context needs FLAG_ACTIVITY_NEW_TASK.
                Intent intent = new Intent(youTubePlayerView.getContext(), BasicYTPlayer.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                youTubePlayerView.getContext().startActivity(intent);

                YouTubePlayData playData = new YouTubePlayData();
                playData.setVideoList(videoIds);
                playData.setPosition(position);
                playData.setStartTime(mTracker.getCurrentSecond());

                // The activity observes this value once its own player is ready, and it then loads
                // the video at the given position and second.
                ytViewModel.getDataFromService().postValue(playData);

                // Stopping the service runs onDestroy, which removes the overlay window while the
                // activity takes over.
                stopSelf();
            }

            @Override
            public void onYouTubePlayerExitFullScreen() {
                // Leaving full screen only logs here; the return to the popup goes through the
                // activity's handoff.
                Log.e("FullScreen", "Exit");
            }
        });
    }

    private void addCustomActionToPlayer(YouTubePlayer youTubePlayer) {
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_pause_36dp);
        // The tap handler checks for null because it holds the player it was given.
        youTubePlayerView.getPlayerUIController().setCustomAction1(drawable, view -> {
            if (youTubePlayer != null) {
                youTubePlayer.pause();
            }
        });
    }

    private void removeCustomActionFromPlayer() {
        youTubePlayerView.getPlayerUIController().showCustomAction1(false);
    }

    @SuppressLint("CheckResult")
    private void setVideoTitle(PlayerUIController playerUIController, String videoId) {
        // As in the activity, the lookup runs on the io scheduler, and the title is set on the
        // main thread; a failure only logs.
        YouTubeDataEndpoint
                .getVideoInfoFromYouTubeDataAPIs(videoId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        videoInfo -> playerUIController.setVideoTitle(videoInfo.getVideoTitle()),
                        e -> Log.e(getClass().getSimpleName(),
                                "Can't retrieve video title, are you connected to the internet?"));
    }

    @Override
    public void onDestroy() {
        // The overlay window, if onCreate could add it, is removed before super. The screen
        // receiver registered in onCreate is unregistered here as well.
        if (youTubePlayerView != null) {
            try {
                windowManager.removeView(youTubePlayerView);
            } catch (Exception e) {
            }
        }
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }
}
