/*
 * Plays a list of YouTube video ids full screen in landscape, and trades the playback state with
 * BasicYTPlayerService through a shared YTViewModel. Once the player reports ready, the activity
 * starts observing getDataFromService. That handoff replaces or merges videoIds, sets position and
 * startTime, and loads the video at position. ENDED advances position while a later id exists.
 * Leaving full screen or pressing back posts the list, position and the tracker's current second
 * to getDataToService, starts the service if it is not running, and finishes the activity. The
 * observers, the ENDED advance and both handoffs all read and write videoIds, position, startTime
 * and mTracker.
 */
package com.dalrelin.playervd.youtube;

import android.annotation.SuppressLint;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.dalrelin.playervd.R;
import com.dalrelin.playervd.youtube.utils.FullScreenHelper;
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

public class BasicYTPlayer extends AppCompatActivity {

    /**
     * Built at field initialisation with this activity; onCreate and the enter-full-screen
     * listener both call enterFullScreen on it.
     */
    private FullScreenHelper fullScreenHelper = new FullScreenHelper(this);

    private YouTubePlayerView youTubePlayerView;
    /**
     * Null until the initialize callback hands the player over, so onPause and dataObserver check
     * it before use.
     */
    private YouTubePlayer youTubePlayer;
    private YTViewModel ytViewModel;

    private List<String> videoIds = new ArrayList<>();
    /**
     * Index into videoIds of the current video. It advances on ENDED while there is a next
     * video and is replaced by incoming play data.
     */
    private Integer position = 0;
    /**
     * Seconds offset passed to a load or cue. It is set from incoming play data and goes back to
     * 0 when advancing to the next video.
     */
    float startTime = 0;

    /**
     * Created in the initialize callback before onReady can fire, so it is set by the time
     * dataObserver can fill videoIds; the handoffs read its current second.
     */
    private YouTubePlayerTracker mTracker;

    /**
     * Both observers are built in onCreate but registered only in onReady, so no play data is
     * applied before a player exists.
     */
    Observer<YouTubePlayData> dataObserver;
    Observer<Boolean> statusObserver;
    int LAYOUT_FLAG;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basic_youtube_player);

        youTubePlayerView = findViewById(R.id.youtube_player_view);
        // The controls stay hidden until the player reaches PLAYING, and hide again on UNSTARTED.
        youTubePlayerView.getPlayerUIController().showUI(false);
        fullScreenHelper.enterFullScreen();

        // The service takes the view model from the same MediaUtils call, so its LiveData values
        // carry the handoff in both directions.
        ytViewModel = MediaUtils.getYtViewModel();

        statusObserver = new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                // A null value is ignored, and only true closes the activity.
                if (aBoolean != null && aBoolean) {
                    youTubePlayerView.setKeepScreenOn(false);
                    finish();
                }
            }
        };
        dataObserver = new Observer<YouTubePlayData>() {
            @Override
            public void onChanged(@Nullable YouTubePlayData youTubePlayData) {
                if (youTubePlayData != null) {
                    // A handoff without a list keeps the current videoIds, and only the start time
                    // and position are replaced.
                    if (youTubePlayData.getVideoList() != null) {
                        if (videoIds.size() == 0)
                            videoIds = youTubePlayData.getVideoList();
                        else
                            diffList(youTubePlayData.getVideoList());
                    }

                    startTime = youTubePlayData.getStartTime();

                    position = youTubePlayData.getPosition();
                    if (youTubePlayer != null) {
                        // Any exception from the lookup or the load is swallowed here; the data is
                        // still consumed below, and the current video keeps playing.
                        try {
                            loadVideo(youTubePlayer, videoIds.get(position));
                        } catch (Exception e) {
                        }
                    }
                    // Clears the handoff so that a later observer of the same LiveData does not
                    // load it a second time; onBackPressed reads this value as its fallback.
                    ytViewModel.getDataFromService().postValue(null);
                }
            }
        };

        // Cleared again when the status observer finishes the activity.
        youTubePlayerView.setKeepScreenOn(true);
        initYouTubePlayerView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Closes an open player menu, so it is not left showing after the configuration changes.
        youTubePlayerView.getPlayerUIController().getMenu().dismiss();
    }

    private void initYouTubePlayerView() {
        initPlayerMenu();
        // Lets the player view follow this activity's lifecycle events.
        getLifecycle().addObserver(youTubePlayerView);
        youTubePlayerView.initialize(youTubePlayer -> {
            this.youTubePlayer = youTubePlayer;
            mTracker = new YouTubePlayerTracker();
            youTubePlayer.addListener(mTracker);

            youTubePlayer.addListener(new AbstractYouTubePlayerListener() {
                @Override
                public void onReady() {
                    // Registering with this activity as owner ties both observations to its
                    // lifecycle; a value posted before ready waits in the LiveData and is
                    // delivered on registration.
                    youTubePlayerView.enterFullScreen();
                    ytViewModel.getDataFromService().observe(BasicYTPlayer.this, dataObserver);
                    ytViewModel.getStatus().observe(BasicYTPlayer.this, statusObserver);
                }

                @Override
                public void onStateChange(@NonNull PlayerConstants.PlayerState state) {
                    super.onStateChange(state);
                    if (state == PlayerConstants.PlayerState.ENDED) {
                        // After the last entry, position stays on it and nothing more loads,
                        // so playback stops there; the next video starts at 0.
                        if (position + 1 < videoIds.size()) {
                            position = position + 1;
                            startTime = 0;
                            loadVideo(youTubePlayer, videoIds.get(position));
                            // Reports the step to MediaUtils together with the load of the next
                            // id.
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
        // Playback starts only while the activity is RESUMED; otherwise the video is cued to
        // startTime and waits, for example when data arrives while paused. Callers set startTime
        // before this call, because it is read here.
        if (getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
            youTubePlayer.loadVideo(videoId, startTime);
        } else {
            youTubePlayer.cueVideo(videoId, startTime);
        }
        // A title request is made for every video loaded or cued.
        setVideoTitle(youTubePlayerView.getPlayerUIController(), videoId);
    }

    private void addFullScreenListenerToPlayer(YouTubePlayer youTubePlayer) {
        youTubePlayerView.addFullScreenListener(new YouTubePlayerFullScreenListener() {
            @Override
            public void onYouTubePlayerEnterFullScreen() {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                // Pairs the landscape lock with the helper's full-screen mode, as onCreate does.
                fullScreenHelper.enterFullScreen();
            }

            @Override
            public void onYouTubePlayerExitFullScreen() {
                // The handoff object is built from the live list, position and the tracker's
                // current second, so the service resumes where playback stopped.
                YouTubePlayData playData = new YouTubePlayData();
                playData.setVideoList(videoIds);
                playData.setPosition(position);
                playData.setStartTime(mTracker.getCurrentSecond());

                // Posted before the service starts; the service observes getDataToService only
                // after its own player is ready, and the value waits until then.
                ytViewModel.getDataToService().postValue(playData);
                // The service is started only when it is not already running; a running instance
                // gets the data through its observer.
                if (!BasicYTPlayerService.isRunning(BasicYTPlayer.this))
                    startService(new Intent(BasicYTPlayer.this, BasicYTPlayerService.class));
                finish();
            }
        });
    }

    /**
     * Puts a pause icon in the first custom action slot; a tap pauses the player it was given, if
     * that is not null.
     */
    private void addCustomActionToPlayer(YouTubePlayer youTubePlayer) {
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_pause_36dp);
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
        // The lookup runs on the io scheduler, and the title is set on the main thread because it
        // changes a view. A failure only logs, and the previous title stays.
        YouTubeDataEndpoint
                .getVideoInfoFromYouTubeDataAPIs(videoId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        videoInfo -> playerUIController.setVideoTitle(videoInfo.getVideoTitle()),
                        e -> Log.e(getClass().getSimpleName(),
                                "Can't retrieve video title, are you connected to the internet?"));
    }


    /**
     * Makes videoIds equal to newList. Entries that differ within both lists are taken from
     * newList; when shorter, entries from newList are appended at the missing indices; when
     * longer, entries are dropped from the end. Example: size 2 against 4 appends newList[2] and
     * newList[3]; size 5 against 3 removes the last two.
     */
    private void diffList(List<String> newList) {
        int index = 0;

        for (; index < Math.min(videoIds.size(), newList.size()); index++) {
            if (!videoIds.get(index).equals(newList.get(index))) {
                videoIds.add(index, newList.get(index));
            }
        }

        if (videoIds.size() < newList.size()) {
            // newIndex starts at the current size, so each new entry is appended at the end; the
            // loop tests sizes, so it stops once both lists match in length.
            for (int newIndex = videoIds.size(); videoIds.size() < newList.size(); newIndex++) {
                videoIds.add(newIndex, newList.get(newIndex));
            }
        }

        // Runs only when videoIds is still longer than newList, dropping entries from the end
        // until the sizes match.
        while (videoIds.size() != newList.size()) {
            videoIds.remove(videoIds.size() - 1);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing when the activity leaves the foreground stops the audio from going on behind
        // other screens.
        if (youTubePlayer != null) {
            youTubePlayer.pause();
        }
    }

    @Override
    public void onBackPressed() {
        // Same handoff as exiting full screen, so back keeps the video going in the floating
        // window instead of stopping it. Before the player is ready and has taken the service's
        // handoff, that handoff goes back as it came.
        YouTubePlayData playData = ytViewModel.getDataFromService().getValue();
        if (videoIds.size() > 0) {
            playData = new YouTubePlayData();
            playData.setVideoList(videoIds);
            playData.setPosition(position);
            // mTracker is set here, because videoIds becomes non-empty only in dataObserver, which
            // is registered after the tracker is created.
            playData.setStartTime(mTracker.getCurrentSecond());
        }
        // If no list and no pending handoff exist, null is posted, and the service's data observer
        // ignores it.
        ytViewModel.getDataToService().postValue(playData);
        if (!BasicYTPlayerService.isRunning(BasicYTPlayer.this))
            startService(new Intent(BasicYTPlayer.this, BasicYTPlayerService.class));
        finish();
    }
}
