/*
 * Runs a floating video player as a draggable overlay window that stays above other apps. onCreate
 * sizes and inflates the window, wires its buttons, registers a screen receiver and builds one
 * ExoPlayer. Each start request then goes through onStartCommand to readFromPlayingQueue, which
 * either plays the streams carried in a VideoPlayerState or looks up the persisted active feed
 * item. For a looked-up item, YoutubeMediaTask resolves its streams in the background and
 * prepareMedia plays the chosen one. The player listener shows or hides the progress bar, advances
 * to the next feed item when autoplay is on, and stops the service on error; onDestroy releases
 * everything.
 */
package com.dalrelin.playervd.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.afollestad.appthemeengine.ATE;
import com.afollestad.appthemeengine.Config;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveVideoTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.dalrelin.playervd.R;
import com.dalrelin.playervd.data.FeedDb;
import com.dalrelin.playervd.data.FeedDbSource;
import com.dalrelin.playervd.model.AppGeneralSettings;
import com.dalrelin.playervd.model.VideoPlayerState;
import com.dalrelin.playervd.model.youtube.video.FeedItem;
import com.dalrelin.playervd.receiver.ScreenReceiver;
import com.dalrelin.playervd.ui.activity.VideoPlayerActivity;
import com.dalrelin.playervd.ui.view.PlaybackExoPlayerView;
import com.dalrelin.playervd.util.AppPreference;
import com.dalrelin.playervd.util.youtube.PlayBackHelper;
import com.dalrelin.playervd.util.youtube.VideoStream;

import java.util.Map;

/**
 * Acts as the touch listener of its own overlay root, so the whole window can be dragged by
 * updating floatingParams.
 */
public class ChatHeadService extends Service implements View.OnTouchListener {
    private static final String LOG_TAG = ChatHeadService.class.getSimpleName();

    /**
     * Starting offset in pixels of the window from the top-left corner of the screen, used because
     * gravity is TOP|LEFT.
     */
    private static final int FLOATING_WINDOW_LEFT_MARGIN = 16;
    private static final int FLOATING_WINDOW_TOP_MARGIN = 100;

    /**
     * Only the ratio of these two matters: the video frame height is derived from the window width
     * at 16:9.
     */
    private static final int ASPECT_RATIO_WIDTH = 1280;
    private static final int ASPECT_RATIO_HEIGHT = 720;

    /**
     * Indexes of the popup size setting, matched against the four width ratios below; any other
     * index gives a window as wide as the shorter screen side.
     */
    private static final int INDEX_SMALL_WINDOW = 0;
    private static final int INDEX_MEDIUM_WINDOW = 1;
    private static final int INDEX_BIG_WINDOW = 2;
    private static final int INDEX_MAX_WINDOW = 3;

    /**
     * Fractions of the shorter screen side, so a window keeps the same width in portrait and
     * landscape.
     */
    private static final float RATIO_WIDTH_SMALL_FLOATING_WINDOW = 0.4f;
    private static final float RATIO_WIDTH_MEDIUM_FLOATING_WINDOW = 0.5f;
    private static final float RATIO_WIDTH_BIG_FLOATING_WINDOW = 0.7f;
    private static final float RATIO_WIDTH_MAX_FLOATING_WINDOW = 0.9f;

    private BroadcastReceiver mReceiver;
    private WindowManager windowManager;
    private WindowManager.LayoutParams floatingParams;
    private TextView floatingPlayerTitleTextView;
    private ProgressBar floatingPlayerProgressBar;
    private PlaybackExoPlayerView floatingExoPlayerView;
    private ToggleButton floatingToggleVolume;
    private FeedDb feedDb;

    private YoutubeMediaTask task;
    private VideoPlayerState videoPlayerState;
    private AppGeneralSettings appGeneralSettings;

    /**
     * Static, so callers can ask through isRunning() without binding; set in onCreate and cleared
     * in onDestroy.
     */
    private static boolean isRunning;

    /**
     * Window position and raw touch point captured on ACTION_DOWN; each move is applied as a delta
     * from these.
     */
    private int initialX;
    private int initialY;
    private float initialTouchX;
    private float initialTouchY;
    private View rootFloatingLayout;
    private SimpleExoPlayer player;

    public static boolean isRunning() {
        return isRunning;
    }

    public static void startService(Context context) {
        Intent intent = new Intent(context, ChatHeadService.class);

        context.startService(intent);
    }

    /**
     * The state travels as a Parcelable extra under "arg_video_player_state", the same key
     * onStartCommand reads.
     */
    public static void startService(Context context, VideoPlayerState videoPlayerState) {
        Intent intent = new Intent(context, ChatHeadService.class);
        intent.putExtra("arg_video_player_state", videoPlayerState);

        context.startService(intent);
    }

    /**
     * Calls the player only when the flag really changes, and does nothing before setupPlayer has
     * built a player.
     */
    private void setPlayWhenReady(boolean value) {
        if (player != null && player.getPlayWhenReady() != value) {
            player.setPlayWhenReady(value);
        }
    }

    /**
     * Chooses between playing a handed-over state and restoring the persisted active feed item,
     * then applies the mute and volume settings.
     */
    private void readFromPlayingQueue(final VideoPlayerState videoPlayerState) {
        showProgressView();
        // The incoming state is used only if it is non-null, names a different video from the
        // current one, has an id other than -1, and already carries at least one stream.
        if ((videoPlayerState != null) && (videoPlayerState.getVideoId() != this.videoPlayerState.getVideoId())
                && (videoPlayerState.getVideoId() != -1)
                && videoPlayerState.getVideoStreamMap() != null && videoPlayerState.getVideoStreamMap().size() > 0) {
            showProgressView();
            this.videoPlayerState = videoPlayerState;
            setTitleText(this.videoPlayerState.getTitle());

            // Picks a stream from the map for the preferred quality, then saves the chosen
            // stream's id as the new preferred quality.
            VideoStream videoStream = PlayBackHelper.getSelectedMediaStream(this.videoPlayerState.getVideoStreamMap(),
                    appGeneralSettings.getPlaybackQuality());
            appGeneralSettings.setPlaybackQuality(videoStream.getId());
            new AppPreference(getApplicationContext()).setGeneralSettings(appGeneralSettings).apply();
            prepareMedia(Uri.parse(videoStream.getUrl()));

            // Seeking right after prepare resumes a handed-over video at its saved position
            // instead of from the start.
            player.seekTo(this.videoPlayerState.getSeekPoint());
        } else {
            // Fallback path: the active feed id in preferences decides what to play, and -1 means
            // there is nothing to play.
            AppPreference appPreference = new AppPreference(getApplicationContext());
            long lastActiveFeedId = appPreference.getActiveFeedId();
            if (lastActiveFeedId == -1) {
                stopSelf();
            } else if (this.videoPlayerState.getVideoId() == lastActiveFeedId) {
                hideProgressView();
                floatingExoPlayerView.setVisibility(View.VISIBLE);
                return;
            } else {
                // Pauses the old video and hides the frame until the new one reaches STATE_READY.
                // The new id is recorded before the asynchronous lookup, so a second start request
                // with the same active id takes the branch above.
                setPlayWhenReady(false);
                floatingExoPlayerView.setVisibility(View.INVISIBLE);
                this.videoPlayerState.setVideoId(lastActiveFeedId);
                feedDb.getVideoFeedItem(lastActiveFeedId, new FeedDb.CallbackLoadData<FeedItem>() {
                    @Override
                    public void onSuccess(FeedItem feedItem) {
                        loadFeedItem(feedItem);
                    }

                    @Override
                    public void onDataNotAvailable() {
                        Toast.makeText(getApplicationContext(), getString(R.string.toast_item_not_found),
                                Toast.LENGTH_SHORT).show();
                        // Clears the id so a later start request does not treat the missing item
                        // as the one already loaded.
                        ChatHeadService.this.videoPlayerState.setVideoId(-1);
                        stopSelf();
                    }
                });
            }
        }

        // Mute wins over the stored volume; the toggle is synced afterwards so its checked state
        // matches the player.
        if (this.videoPlayerState.isMuteVolume()) {
            player.setVolume(VideoPlayerState.VALUE_MUTE_VOLUME);
        } else {
            player.setVolume(this.videoPlayerState.getVolume());
        }
        floatingToggleVolume.setChecked(this.videoPlayerState.isMuteVolume());
    }

    /**
     * Stores the item's title and YouTube id in the state, then starts stream resolution; playback
     * begins later in YoutubeMediaTask.onPostExecute.
     */
    private void loadFeedItem(FeedItem feedItem) {
        videoPlayerState.setTitle(feedItem.getSnippet().getTitle());
        videoPlayerState.setYoutubeId(feedItem.getYoutubeId());
        setTitleText(feedItem.getSnippet().getTitle());

        /**
         * we will try to get the stream, and prepare to play if it can
         */
        task = new YoutubeMediaTask();
        // The task is kept in a field so onDestroy can cancel it.
        task.execute(feedItem.getYoutubeId());
    }

    @Override
    public void onCreate() {
        // The flag is set first, so isRunning() reports true even if the checks below stop the
        // service during creation.
        super.onCreate();
        isRunning = true;
        videoPlayerState = new VideoPlayerState();

        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        appGeneralSettings = new AppPreference(getApplicationContext()).getGeneralSettings();

        feedDb = FeedDbSource.getInstance(getApplicationContext());

        // The window width is based on the shorter side. For example, on a 1080x1920 display the
        // shorter side is 1080, and the medium index gives 540 pixels.
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int shorterSide;

        int width = size.x;
        int height = size.y;
        if (height > width)
            shorterSide = width;
        else
            shorterSide = height;

        // TYPE_PHONE puts the window above other apps, and FLAG_NOT_FOCUSABLE keeps key input with
        // the app underneath.
        floatingParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // Top-left gravity makes x and y plain offsets from the screen corner, which the drag
        // arithmetic in onTouch depends on.
        floatingParams.gravity = Gravity.TOP | Gravity.LEFT;
        floatingParams.x = FLOATING_WINDOW_LEFT_MARGIN;
        floatingParams.y = FLOATING_WINDOW_TOP_MARGIN;


        rootFloatingLayout = View.inflate(this, R.layout.view_floating_window, null);
        floatingPlayerTitleTextView = (TextView) rootFloatingLayout.findViewById(R.id.floatingPlayerTitleTextView);
        floatingExoPlayerView = (PlaybackExoPlayerView) rootFloatingLayout.findViewById(R.id.videoPlayer);
        floatingToggleVolume = (ToggleButton) rootFloatingLayout.findViewById(R.id.floatingToggleVolume);
        View floatingExpandButton = rootFloatingLayout.findViewById(R.id.floatingExpandButton);
        RelativeLayout floatingPlayerContainer = (RelativeLayout) rootFloatingLayout.findViewById(R.id.floatingPlayerContainer);
        FrameLayout floatingPlayerFrameLayout = (FrameLayout) rootFloatingLayout.findViewById(R.id.floatingPlayerFrameLayout);
        floatingPlayerProgressBar = (ProgressBar) rootFloatingLayout.findViewById(R.id.progressBar1);
        View floatingPlayerTitleBarBgView = rootFloatingLayout.findViewById(R.id.floatingPlayerTitleBarBgView);

        FrameLayout.LayoutParams containerLayoutParams = (FrameLayout.LayoutParams) floatingPlayerContainer.getLayoutParams();
        RelativeLayout.LayoutParams frameLayoutParams = (RelativeLayout.LayoutParams) floatingPlayerFrameLayout.getLayoutParams();

        int windowWidth;

        // Maps the saved size index to a width. For example, index 0 on a 1080-pixel shorter side
        // gives (int)(1080*0.4) = 432.
        switch (appGeneralSettings.getPopupPlayerSizeSelectedIndex()) {
            case INDEX_SMALL_WINDOW:
                windowWidth = (int) (shorterSide * RATIO_WIDTH_SMALL_FLOATING_WINDOW);
                break;
            case INDEX_MEDIUM_WINDOW:
                windowWidth = (int) (shorterSide * RATIO_WIDTH_MEDIUM_FLOATING_WINDOW);
                break;
            case INDEX_BIG_WINDOW:
                windowWidth = (int) (shorterSide * RATIO_WIDTH_BIG_FLOATING_WINDOW);
                break;
            case INDEX_MAX_WINDOW:
                windowWidth = (int) (shorterSide * RATIO_WIDTH_MAX_FLOATING_WINDOW);
                break;
            default:
                windowWidth = shorterSide;
                break;
        }

        containerLayoutParams.width = windowWidth;
        // Height keeps 16:9. For example, a width of 540 gives 540/1280*720 = 303.75, truncated to
        // 303; a width of 432 gives exactly 243.
        frameLayoutParams.height = (int) (((1f * windowWidth) / ASPECT_RATIO_WIDTH) * ASPECT_RATIO_HEIGHT);
        floatingPlayerFrameLayout.setLayoutParams(frameLayoutParams);
        floatingPlayerContainer.setLayoutParams(containerLayoutParams);

        // A touch anywhere on the window's root is used to drag the whole window.
        rootFloatingLayout.setOnTouchListener(this);

        rootFloatingLayout.findViewById(R.id.floatingPlayerCloseButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopSelf();
            }
        });

        // The toggle's checked state is the mute flag; the state keeps the last audible volume so
        // that unmuting can restore it.
        floatingToggleVolume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoPlayerState.setMuteVolume(floatingToggleVolume.isChecked());
                if (videoPlayerState.isMuteVolume()) {
                    // Saves the current volume before muting, so that unmuting returns to it
                    // rather than to the mute value.
                    videoPlayerState.setVolume(player.getVolume());
                    player.setVolume(VideoPlayerState.VALUE_MUTE_VOLUME);
                } else {
                    // If the saved volume is itself the mute value, unmuting falls back to full
                    // volume rather than staying silent.
                    if (videoPlayerState.getVolume() == VideoPlayerState.VALUE_MUTE_VOLUME) {
                        videoPlayerState.setVolume(VideoPlayerState.VALUE_FULL_VOLUME);
                    }
                    player.setVolume(videoPlayerState.getVolume());
                }
            }
        });

        // Hands playback to the full-screen activity: the player stops, the window closes, and the
        // volume and position are passed in the state. The service then stops whether or not the
        // activity could be started.
        floatingExpandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.stop();
                floatingExoPlayerView.setPlayer(null);
                try {
                    windowManager.removeView(rootFloatingLayout);
                } catch (Exception e) {
                }
                // These are read after stop() and are copied into the state the activity receives.
                videoPlayerState.setVolume(player.getVolume());
                videoPlayerState.setSeekPoint(player.getCurrentPosition());
                try {
                    startActivity(VideoPlayerActivity.getNewActivityIntent(ChatHeadService.this, videoPlayerState));
                } catch (Exception e) {
                }
                stopSelf();
            }
        });

        // The title bar takes the accent colour of whichever theme, dark or light, is selected in
        // the settings.
        int accentColor = Config.accentColor(this, (appGeneralSettings.isDarkTheme()) ? getString(R.string.theme_dark) : getString(R.string.theme_light));
        floatingPlayerTitleBarBgView.setBackgroundColor(accentColor);

        // With wifi-only play and no wifi, the window is never added and no player is built;
        // nulling the root marks that nothing was added.
        if (appGeneralSettings.isWifiOnlyPlay() && !isWifiAvailable()) {
            Toast.makeText(getApplicationContext(), R.string.toast_msg_connect_to_wifi, Toast.LENGTH_SHORT).show();
            rootFloatingLayout = null;
            stopSelf();
        } else {
            try {
                ATE.themeView(getApplicationContext(), floatingPlayerProgressBar,
                        (appGeneralSettings.isDarkTheme()) ? getString(R.string.theme_dark) : getString(R.string.theme_light));
            } catch (Exception e) {
            }

            // A window that can't be added (no overlay permission, say) stops the service before
            // the player is built, as the wifi-only check does; onStartCommand then loads nothing.
            try {
                windowManager.addView(rootFloatingLayout, floatingParams);
            } catch (Exception e) {
                rootFloatingLayout = null;
                stopSelf();
                return;
            }

            // The filter covers both screen-on and screen-off broadcasts; the callback given to
            // ScreenReceiver only pauses playback.
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);

            // The receiver is registered only on this path, so unregistering in onDestroy is
            // wrapped in a try.
            mReceiver = new ScreenReceiver(() -> setPlayWhenReady(false));
            registerReceiver(mReceiver, filter);
            setupPlayer();
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The wifi check is repeated for every start request, since a request can come in after
        // creation.
        super.onStartCommand(intent, flags, startId);
        /**
         * only play when the wifi-only setting is satisfied
         */
        if (appGeneralSettings.isWifiOnlyPlay() && !isWifiAvailable()) {
            Toast.makeText(getApplicationContext(), R.string.toast_connect_to_wifi_to_play_videos, Toast.LENGTH_SHORT).show();
            stopSelf();
        } else if (player == null) {
            // onCreate could not add the window, and built no player.
            stopSelf();
        } else {
            // A null intent, as in a system restart of the service, falls back to the persisted
            // active feed item.
            if (intent != null) {
                VideoPlayerState lastVideoPlayerState = intent.getParcelableExtra("arg_video_player_state");
                readFromPlayingQueue(lastVideoPlayerState);
            } else {
                readFromPlayingQueue(null);
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Tears down in reverse order. Window removal and unregistering are caught because neither
     * happened when onCreate stopped early.
     */
    @Override
    public void onDestroy() {
        if (player != null) {
            player.release();
            player = null;
        }
        // rootFloatingLayout is null or was never added when creation stopped early; the resulting
        // exception is ignored.
        try {
            windowManager.removeView(rootFloatingLayout);
        } catch (Exception e) {
        }
        try {
            unregisterReceiver(mReceiver);
        } catch (Exception e) {
        }
        // Cancelling stops a pending stream lookup; onPostExecute also checks the player, which
        // has just been set to null.
        if (task != null) {
            task.cancel(true);
        }
        isRunning = false;
        super.onDestroy();
    }

    /**
     * Returns true only when an active network exists, is connected, and is of the wifi type;
     * mobile data gives false.
     */
    private boolean isWifiAvailable() {
        ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = conMan.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.isConnected()
                && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }

    /**
     * Builds one player for the lifetime of the service, with adaptive video track selection
     * driven by a bandwidth meter, and attaches it to the floating view.
     */
    private void setupPlayer() {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveVideoTrackSelection.Factory(bandwidthMeter);
        TrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        LoadControl loadControl = new DefaultLoadControl();
        player = ExoPlayerFactory.newSimpleInstance(
                getApplicationContext(),
                trackSelector,
                loadControl);
        floatingExoPlayerView.setPlayer(player);
        // Added once here: prepareMedia runs for every video.
        player.addListener(new ExoPlayer.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            // Drives the loading UI and end-of-video behaviour: buffering shows the spinner, ready
            // reveals the video, ended either advances or stops.
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                if (playbackState == ExoPlayer.STATE_ENDED) {
                    final AppPreference appPreference = new AppPreference(getApplicationContext());
                    // Settings are read again from preferences so that an autoplay change made
                    // while the video played takes effect.
                    appGeneralSettings = appPreference.getGeneralSettings();
                    if (appGeneralSettings.isAutoPlay()) {
                        feedDb.getNextVideoFeedItem(appPreference.getActiveFeedId(), new FeedDb.CallbackLoadData<FeedItem>() {
                            @Override
                            public void onSuccess(FeedItem feedItem) {
                                // The next item becomes the persisted active item, and the state
                                // is reset to its start (seek point 0) before its streams are
                                // resolved.
                                appPreference.setActiveFeedId(feedItem.getLocalId()).apply();
                                videoPlayerState.setVideoId(feedItem.getLocalId());
                                videoPlayerState.setTitle(feedItem.getSnippet().getTitle());
                                videoPlayerState.setYoutubeId(feedItem.getYoutubeId());
                                videoPlayerState.setSeekPoint(0);
                                setTitleText(feedItem.getSnippet().getTitle());
                                task = new YoutubeMediaTask();
                                task.execute(feedItem.getYoutubeId());
                            }

                            @Override
                            public void onDataNotAvailable() {
                                videoPlayerState.setVideoId(-1);
                                stopSelf();
                            }
                        });
                    } else {
                        stopSelf();
                    }
                } else if (playbackState == ExoPlayer.STATE_READY) {
                    hideProgressView();
                    floatingExoPlayerView.setVisibility(View.VISIBLE);
                } else if (playbackState == ExoPlayer.STATE_BUFFERING) {
                    showProgressView();
                }
            }

            // Stores the invalid-quality marker as the preferred playback quality before telling
            // the user and stopping.
            @Override
            public void onPlayerError(ExoPlaybackException error) {
                new AppPreference(getApplicationContext())
                        .setGeneralSettings(appGeneralSettings.setPlaybackQuality(AppGeneralSettings.INVALID_PLAYBACK_QUALITY))
                        .apply();
                Toast.makeText(ChatHeadService.this,
                        getString(R.string.toast_failed_to_load_video), Toast.LENGTH_SHORT)
                        .show();
                stopSelf();
            }

            @Override
            public void onPositionDiscontinuity() {

            }

        });
    }

    /**
     * Each call builds a new data source, using a user agent made from the app name, and replaces
     * any current media on the shared player, then starts playback.
     */
    private void prepareMedia(Uri uri) {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this,
                Util.getUserAgent(this, getString(R.string.app_name)),
                bandwidthMeter);
        ExtractorsFactory extFactory = new DefaultExtractorsFactory();
        // The two nulls pass no event handler and no listener, so load errors reach only the
        // player listener.
        MediaSource mediaSource = new ExtractorMediaSource(uri, dataSourceFactory, extFactory, null, null);

        player.prepare(mediaSource);
        setPlayWhenReady(true);
    }

    /**
     * Null or empty titles both clear the text view rather than leaving the previous title.
     */
    private void setTitleText(String title) {
        if (!TextUtils.isEmpty(title)) {
            floatingPlayerTitleTextView.setText(title);
        } else {
            floatingPlayerTitleTextView.setText("");
        }
    }

    /**
     * Drags the window by the finger's raw screen movement since ACTION_DOWN; other actions are
     * ignored.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:

                initialX = floatingParams.x;
                initialY = floatingParams.y;

                initialTouchX = event.getRawX();
                initialTouchY = event.getRawY();
                break;

            // For example, a window at (16,100) with a touch down at (200,300) that moves to
            // (250,280) goes to (66,80).
            case MotionEvent.ACTION_MOVE:
                floatingParams.x = initialX
                        + (int) (event.getRawX() - initialTouchX);
                floatingParams.y = initialY
                        + (int) (event.getRawY() - initialTouchY);
                windowManager.updateViewLayout(rootFloatingLayout, floatingParams);

                break;

            default:
                break;
        }
        // Returns false, so the touch is not reported as consumed by this listener.
        return false;
    }

    /**
     * The spinner toggles between VISIBLE and GONE, so it takes no room when hidden.
     */
    private void showProgressView() {
        floatingPlayerProgressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgressView() {
        floatingPlayerProgressBar.setVisibility(View.GONE);
    }

    /**
     * Turns a YouTube id into a map of streams keyed by integer off the main thread, then starts
     * playback on the main thread.
     */
    private class YoutubeMediaTask extends AsyncTask<String, Void, Map<Integer, VideoStream>> {
        @Override
        protected Map<Integer, VideoStream> doInBackground(String... strings) {
            PlayBackHelper helper = new PlayBackHelper();
            try {
                helper.findMedia(strings[0]);
                return helper.getMediaUrlList();
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Map<Integer, VideoStream> streamMap) {
            // A null player means onDestroy has already run, so a late result is dropped.
            if (player != null) {
                // A null map is reported as a network error and clears the video id before
                // stopping.
                if (streamMap == null) {
                    Toast.makeText(getApplicationContext(), R.string.toast_msg_network_error, Toast.LENGTH_SHORT).show();
                    videoPlayerState.setVideoId(-1);
                    stopSelf();
                } else {
                    videoPlayerState.setVideoStreamMap(streamMap);
                    // As in readFromPlayingQueue, the preferred quality picks a stream, and that
                    // stream's id is saved as the new preference before playback.
                    VideoStream videoStream = PlayBackHelper.getSelectedMediaStream(videoPlayerState.getVideoStreamMap(),
                            appGeneralSettings.getPlaybackQuality());
                    appGeneralSettings.setPlaybackQuality(videoStream.getId());
                    new AppPreference(getApplicationContext()).setGeneralSettings(appGeneralSettings).apply();
                    prepareMedia(Uri.parse(videoStream.getUrl()));
                }
            }
        }
    }

}
