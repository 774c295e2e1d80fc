/*
 * Plays one video full screen with ExoPlayer and hands playback over to the floating
 * ChatHeadService player when the user leaves. setupUI reads the VideoPlayerState from the intent,
 * checks the Wi-Fi-only setting, registers the screen receiver and builds the player, then
 * readFromPlayingQueue picks what to play. If the state already holds a stream map it plays at
 * once; if not, it loads the feed item from FeedDb and resolves the streams on a background
 * YoutubeMediaTask. videoPlayerState, appGeneralSettings and player are shared by every path, and
 * setupPlayer must run before readFromPlayingQueue because the latter uses player.
 */
package com.dalrelin.playervd.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.afollestad.appthemeengine.ATE;
import com.afollestad.materialdialogs.MaterialDialog;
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
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.dalrelin.playervd.R;
import com.dalrelin.playervd.data.FeedDb;
import com.dalrelin.playervd.data.FeedDbSource;
import com.dalrelin.playervd.model.AppGeneralSettings;
import com.dalrelin.playervd.model.VideoPlayerState;
import com.dalrelin.playervd.model.youtube.video.FeedItem;
import com.dalrelin.playervd.service.ChatHeadService;
import com.dalrelin.playervd.util.AppPreference;
import com.dalrelin.playervd.util.youtube.PlayBackHelper;
import com.dalrelin.playervd.util.youtube.VideoStream;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Purpose:                       Plays video in full screen mode.
 */
public class VideoPlayerActivity extends BaseActivity {
    /**
     * Extra key for the parcelable VideoPlayerState. getNewActivityIntent writes it, and setupUI
     * and onNewIntent read it back.
     */
    public static final String ARG_VIDEO_PLAYER_STATE = "arg_video_player_state";

    /**
     * Mutable playback record holding the video id, title, stream map, volume, mute flag and seek
     * point. It is passed on to ChatHeadService when switching players, and a video id of -1 marks
     * that nothing is left to play.
     */
    private VideoPlayerState videoPlayerState;

    private TextView titleTextView;
    private ProgressBar progressBar;
    private SimpleExoPlayerView simpleExoPlayerView;
    private SimpleExoPlayer player;
    private ToggleButton toggleVolume;
    /**
     * Loaded in setupUI and reloaded by the player listener when a video ends. The chosen playback
     * quality id is written back to AppPreference each time a stream is picked.
     */
    private AppGeneralSettings appGeneralSettings;
    private FeedDb feedDb;

    /**
     * Registered for both screen-on and screen-off, but it reacts only to screen-off, which pauses
     * playback without releasing the player.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                setPlayWhenReady(false);
            }
        }
    };

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a caller outside an activity, such as a service, start this
     * screen.
     */
    public static Intent getNewActivityIntent(Context context, VideoPlayerState videoPlayerState){
        Intent intent = new Intent(context,VideoPlayerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(ARG_VIDEO_PLAYER_STATE,videoPlayerState);
        return intent;
    }

    /**
     * Does nothing once onDestroy has set player to null, and skips the call when the player is
     * already in the requested state.
     */
    private void setPlayWhenReady(boolean playWhenReady) {
        if (player != null && player.getPlayWhenReady() != playWhenReady)
            player.setPlayWhenReady(playWhenReady);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_player);
        setupToolbar();
        setupBackButton(R.drawable.ic_close);
        setupUI();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(null);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onStop() {
        // Finds out whether the device is still interactive. isInteractive is used from Lollipop
        // on, and the older isScreenOn below it.
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            isScreenOn = powerManager.isInteractive();
        else
            isScreenOn = powerManager.isScreenOn();

        // A stop while the screen is on and the activity is not finishing, for example after Home
        // or another app coming forward, moves playback to the floating player. A stop caused by
        // the screen turning off only pauses.
        if (!isFinishing() && isScreenOn)
            switchToFloatingPlayer();

        if (!isScreenOn)
            setPlayWhenReady(false);

        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Releasing frees the decoders. Setting player to null makes setPlayWhenReady and
        // YoutubeMediaTask.onPostExecute skip any later calls.
        if (player != null) {
            player.release();
            player = null;
        }
        try {
            // The receiver is registered only when setupUI passed the Wi-Fi check, so
            // unregistering can throw here and is caught.
            unregisterReceiver(mReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Saves volume and position and starts the floating player before the default back
        // handling closes the screen.
        switchToFloatingPlayer();
        super.onBackPressed();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Replaces the playback state with the new intent's state and reuses the existing player.
        // The Wi-Fi-only rule is checked again, so a new request on mobile data closes the screen.
        videoPlayerState = getIntent().getParcelableExtra(ARG_VIDEO_PLAYER_STATE);
        if (appGeneralSettings.isWifiOnlyPlay() && !isWifiAvailable()) {
            Toast.makeText(getApplicationContext(), R.string.toast_connect_to_wifi_to_play_videos, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            readFromPlayingQueue();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Runs on every finish path, so each exit uses the fade animations.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void setupUI() {
        videoPlayerState = getIntent().getParcelableExtra(ARG_VIDEO_PLAYER_STATE);

        View compressButton = findViewById(R.id.fullScreenCompressButton);
        View closeButton = findViewById(R.id.fullScreenCloseButton);
        titleTextView = (TextView) findViewById(R.id.fullScreenTitleTextView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        simpleExoPlayerView = (SimpleExoPlayerView) findViewById(R.id.fullScreenVideoPlayer);
        toggleVolume = (ToggleButton) findViewById(R.id.fullScreenToggleVolume);
        // Settings are loaded here because the theming call and the Wi-Fi check below both read
        // them.
        appGeneralSettings = new AppPreference(getApplicationContext()).getGeneralSettings();
        feedDb = FeedDbSource.getInstance(getApplicationContext());

        try {
            // Theming only the progress bar, with any failure ignored, so a theming error cannot
            // stop playback from starting.
            ATE.themeView(getApplicationContext(), progressBar, appGeneralSettings.isDarkTheme() ? getString(R.string.theme_dark) : getString(R.string.theme_light));
        } catch (Exception e) {
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToFloatingPlayer();
            }
        });
        toggleVolume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Muting saves the current player volume before silencing, and unmuting restores
                // it. Example: at volume 0.6, muting stores 0.6 and sets the mute value, and
                // unmuting sets 0.6 again. If the saved volume equals the mute value, full volume
                // is used so that unmuting is audible.
                videoPlayerState.setMuteVolume(toggleVolume.isChecked());
                if (videoPlayerState.isMuteVolume()) {
                    videoPlayerState.setVolume(player.getVolume());
                    player.setVolume(VideoPlayerState.VALUE_MUTE_VOLUME);
                } else {
                    if (videoPlayerState.getVolume() == VideoPlayerState.VALUE_MUTE_VOLUME)
                        videoPlayerState.setVolume(VideoPlayerState.VALUE_FULL_VOLUME);
                    player.setVolume(videoPlayerState.getVolume());
                }
            }
        });
        compressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToFloatingPlayer();
            }
        });

        // On Wi-Fi-only mode without Wi-Fi the activity finishes before the receiver is registered
        // or the player is built.
        if (appGeneralSettings.isWifiOnlyPlay() && !isWifiAvailable()) {
            Toast.makeText(getApplicationContext(), R.string.toast_msg_connect_to_wifi, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
            registerReceiver(mReceiver, screenFilter);
            // Must come before readFromPlayingQueue, which sets the volume on player and prepares
            // media on it.
            setupPlayer();
            readFromPlayingQueue();
        }
    }

    /**
     * Reads volume and position before stop so ChatHeadService can resume from the same point. The
     * player is only stopped here; it is released in onDestroy. When this activity is its task's
     * root, ExitActivity.exitApplication is called; otherwise the activity just finishes.
     */
    private void switchToFloatingPlayer() {
        videoPlayerState.setVolume(player.getVolume());
        videoPlayerState.setSeekPoint(player.getCurrentPosition());
        player.stop();

        ChatHeadService.startService(this, videoPlayerState);
        if (isTaskRoot()) {
            ExitActivity.exitApplication(this);
        } else {
            finish();
        }
    }

    private void setupVideoQualitySelectorDialog() {
        findViewById(R.id.settings_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog items are built in the same order as sortedList, so the dialog's
                // index maps straight back to a stream. defaultIndex is the position of the stream
                // whose id matches the saved quality. Example: for stream ids [a, b, c] with b
                // saved, defaultIndex is 1. If no id matches it stays -1 and no item is
                // preselected.
                final List<VideoStream> sortedList = PlayBackHelper.getSortedStreamList(videoPlayerState.getVideoStreamMap());
                List<String> qualities = new ArrayList<>();
                int currentVideoQuality = appGeneralSettings.getPlaybackQuality();
                int defaultIndex = -1;
                int index = 0;

                for (VideoStream stream : sortedList) {
                    qualities.add(stream.getResolution());
                    if (stream.getId() == currentVideoQuality)
                        defaultIndex = index;
                    index++;
                }
                new MaterialDialog.Builder(VideoPlayerActivity.this)
                        .title(R.string.title_video_quality_dialog)
                        .items(qualities)
                        .itemsCallbackSingleChoice(defaultIndex, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                // Saves the chosen stream id as the new default quality, then
                                // reloads the player with that stream's URL.
                                VideoStream selectedStream = sortedList.get(which);
                                appGeneralSettings.setPlaybackQuality(selectedStream.getId());
                                new AppPreference(getApplicationContext()).setGeneralSettings(appGeneralSettings).apply();

                                // The position is read before prepareMedia, because preparing a
                                // new source starts again from the beginning. The seek afterwards
                                // resumes the same point in the new quality.
                                long previousSeekPoint = player.getCurrentPosition();
                                showProgressView();
                                prepareMedia(Uri.parse(selectedStream.getUrl()));
                                player.seekTo(previousSeekPoint);
                                return true;
                            }
                        })
                        .positiveText(R.string.dialog_button_ok)
                        .negativeText(R.string.dialog_button_cancel)
                        .show();
            }
        });
    }

    /**
     * Applies the saved mute or volume state and the toggle's checked state first, then picks one
     * of three cases from the video id and the stream map.
     */
    private void readFromPlayingQueue() {
        showProgressView();

        if (videoPlayerState.isMuteVolume())
            player.setVolume(VideoPlayerState.VALUE_MUTE_VOLUME);
        else
            player.setVolume(videoPlayerState.getVolume());

        toggleVolume.setChecked(videoPlayerState.isMuteVolume());

        // When the state already carries streams, for example when returning from the floating
        // player, a stream is picked for the saved quality and its id is saved, since it may
        // differ from the one asked for. Playback then resumes at the stored seek point, and the
        // quality dialog is enabled only now that streams exist.
        if (videoPlayerState.getVideoId() != -1 && videoPlayerState.getVideoStreamMap() != null && videoPlayerState.getVideoStreamMap().size() > 0) {
            setTitleText(videoPlayerState.getTitle());
            VideoStream selectedVideoStream = PlayBackHelper.getSelectedMediaStream(videoPlayerState.getVideoStreamMap(), appGeneralSettings.getPlaybackQuality());
            appGeneralSettings.setPlaybackQuality(selectedVideoStream.getId());
            new AppPreference(getApplicationContext()).setGeneralSettings(appGeneralSettings).apply();
            prepareMedia(Uri.parse(selectedVideoStream.getUrl()));
            //Restore seek point from floating play back.
            player.seekTo(videoPlayerState.getSeekPoint());
            setupVideoQualitySelectorDialog();
        } else if (videoPlayerState.getVideoId() == -1) {
            finish();
        } else {
            // The state's id is replaced by the active feed id from preferences before the
            // database lookup. On success, playback starts later from YoutubeMediaTask.
            videoPlayerState.setVideoId(new AppPreference(getApplicationContext()).getActiveFeedId());
            feedDb.getVideoFeedItem(videoPlayerState.getVideoId(), new FeedDb.CallbackLoadData<FeedItem>() {
                @Override
                public void onSuccess(FeedItem result) {
                    loadFeedItem(result);
                }

                @Override
                public void onDataNotAvailable() {
                    Toast.makeText(getApplicationContext(), getString(R.string.toast_item_not_found), Toast.LENGTH_SHORT).show();
                    // Marks the state as empty so it is not reused.
                    videoPlayerState.setVideoId(-1L);
                    finish();
                }
            });
        }
    }

    /**
     * Stores the title and YouTube id in the state and shows the title right away. Streams are
     * resolved in the background, and playback begins in onPostExecute.
     */
    private void loadFeedItem(FeedItem feedItem) {
        videoPlayerState.setTitle(feedItem.getSnippet().getTitle());
        videoPlayerState.setYoutubeId(feedItem.getYoutubeId());
        setTitleText(feedItem.getSnippet().getTitle());

        new YoutubeMediaTask().execute(feedItem.getYoutubeId());
    }

    private boolean isWifiAvailable() {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connManager.getActiveNetworkInfo();
        // Returns false when there is no active network, when it is not connected, or when it is
        // not Wi-Fi.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }


    private void setupPlayer() {
        // A bandwidth meter feeds the adaptive video track selection, and the load control keeps
        // its default buffering.
        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveVideoTrackSelection.Factory(bandwidthMeter);
        TrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        LoadControl loadControl = new DefaultLoadControl();
        player = ExoPlayerFactory.newSimpleInstance(getApplicationContext(), trackSelector, loadControl);
        simpleExoPlayerView.setPlayer(player);
        // Added once here: prepareMedia runs for every video and quality switch.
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

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // Settings are reread from AppPreference so that a change to auto-play made during
                // playback takes effect. With auto-play on, the item after the active feed id
                // becomes active, its seek point is reset to 0, and its streams are resolved. With
                // no next item, or with auto-play off, the screen closes.
                if (playbackState == ExoPlayer.STATE_ENDED) {
                    final AppPreference appPreference = new AppPreference(getApplicationContext());
                    appGeneralSettings = appPreference.getGeneralSettings();
                    if (appGeneralSettings.isAutoPlay()) {
                        feedDb.getNextVideoFeedItem(appPreference.getActiveFeedId(), new FeedDb.CallbackLoadData<FeedItem>() {
                            @Override
                            public void onSuccess(FeedItem result) {
                                appPreference.setActiveFeedId(result.getLocalId()).apply();
                                videoPlayerState.setVideoId(result.getLocalId());
                                videoPlayerState.setTitle(result.getSnippet().getTitle());
                                videoPlayerState.setYoutubeId(result.getYoutubeId());
                                videoPlayerState.setSeekPoint(0);
                                setTitleText(result.getSnippet().getTitle());
                                new YoutubeMediaTask().execute(result.getYoutubeId());
                            }

                            @Override
                            public void onDataNotAvailable() {
                                videoPlayerState.setVideoId(-1);
                                finish();
                            }
                        });
                    } else
                        finish();
                } else if (playbackState == ExoPlayer.STATE_READY) {
                    // READY hides the spinner and shows the player view, and BUFFERING shows the
                    // spinner again. Other states leave the views unchanged.
                    hideProgressView();
                    simpleExoPlayerView.setVisibility(View.VISIBLE);
                } else if (playbackState == ExoPlayer.STATE_BUFFERING) {
                    showProgressView();
                }
            }

            @Override
            public void onPositionDiscontinuity() {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // Stores INVALID_PLAYBACK_QUALITY as the saved quality before closing, so the next
                // stream choice is not tied to the quality that just failed.
                new AppPreference(getApplicationContext()).setGeneralSettings(appGeneralSettings.setPlaybackQuality(AppGeneralSettings.INVALID_PLAYBACK_QUALITY)).apply();
                Toast.makeText(VideoPlayerActivity.this, getString(R.string.toast_failed_to_load_video), Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    /**
     * Builds a progressive extractor source for one URL, with a user agent made from the app name.
     * The null handler and listener mean this source reports no load events. Each call replaces
     * the player's current source, while the listener added in setupPlayer stays attached.
     */
    private void prepareMedia(Uri uri) {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this,
                Util.getUserAgent(this, getString(R.string.app_name)), bandwidthMeter);
        ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        MediaSource videoSource = new ExtractorMediaSource(uri, dataSourceFactory, extractorsFactory, null, null);

        // Prepare the player with the source.
        player.prepare(videoSource);
        setPlayWhenReady(true);
    }

    /**
     * Null or empty text clears both the action bar title and the overlay title rather than
     * passing null on.
     */
    private void setTitleText(String text) {
        if (!TextUtils.isEmpty(text)) {
            getSupportActionBar().setTitle(text);
            titleTextView.setText(text);
        } else {
            getSupportActionBar().setTitle("");
            titleTextView.setText("");
        }
    }

    private void showProgressView() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgressView() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Resolves a YouTube id into a map of streams keyed by integer ids, off the main thread. Any
     * exception during the lookup gives a null map, which onPostExecute treats as a network error.
     */
    private class YoutubeMediaTask extends AsyncTask<String, Void, Map<Integer, VideoStream>> {
        @Override
        protected Map<Integer, VideoStream> doInBackground(String... params) {
            PlayBackHelper playBackHelper = new PlayBackHelper();
            Map<Integer, VideoStream> streamMap = null;
            try {
                playBackHelper.findMedia(params[0]);
                streamMap = playBackHelper.getMediaUrlList();
            } catch (Exception ignore) {
            }
            return streamMap;
        }

        @Override
        protected void onPostExecute(Map<Integer, VideoStream> streamMap) {
            // Results that arrive after onDestroy, when player is null, are dropped.
            if (player != null) {
                if (streamMap == null) {
                    Toast.makeText(getApplicationContext(), R.string.toast_msg_network_error, Toast.LENGTH_SHORT).show();
                    // On failure the id is set to -1 so the state is not reused, and the screen
                    // closes.
                    videoPlayerState.setVideoId(-1);
                    finish();
                } else {
                    videoPlayerState.setVideoStreamMap(streamMap);
                    // Picks the stream for the saved quality and saves its id as the new default.
                    // Playback starts from the beginning, because the seek point is not applied on
                    // this path.
                    VideoStream videoStream = PlayBackHelper.getSelectedMediaStream(videoPlayerState.getVideoStreamMap(), appGeneralSettings.getPlaybackQuality());
                    appGeneralSettings.setPlaybackQuality(videoStream.getId());
                    //save default quality
                    new AppPreference(getApplicationContext()).setGeneralSettings(appGeneralSettings).apply();
                    prepareMedia(Uri.parse(videoStream.getUrl()));
                    setupVideoQualitySelectorDialog();
                }
            }
        }
    }
}
