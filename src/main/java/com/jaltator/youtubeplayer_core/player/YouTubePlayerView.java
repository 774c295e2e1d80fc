package com.jaltator.youtubeplayer_core.player;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.jaltator.youtubeplayer_core.player.listeners.YouTubePlayerFullScreenListener;
import com.jaltator.youtubeplayer_core.player.listeners.YouTubePlayerInitListener;
import com.jaltator.youtubeplayer_core.ui.DefaultPlayerUIController;
import com.jaltator.youtubeplayer_core.ui.PlayerUIController;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The player view: the player page's WebView (its first child) under the default controls.
 * Observing a lifecycle, it releases the player when that lifecycle is destroyed.
 */
public class YouTubePlayerView extends FrameLayout implements LifecycleObserver {
    private final WebViewYouTubePlayer youTubePlayer;
    public final DefaultPlayerUIController defaultPlayerUIController;
    private final Set<YouTubePlayerFullScreenListener> fullScreenListeners = new LinkedHashSet<>();
    private boolean fullScreen;
    private BroadcastReceiver networkReceiver;

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        youTubePlayer = new WebViewYouTubePlayer(context);
        addView(youTubePlayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        defaultPlayerUIController = new DefaultPlayerUIController(this, youTubePlayer);
        youTubePlayer.addListener(defaultPlayerUIController);
        fullScreenListeners.add(defaultPlayerUIController);
    }

    /**
     * Loads the player page; initListener gets the player once the page has the IFrame API, and
     * the player's listeners hear onReady after that. With handleNetworkEvents, a start without a
     * network connection waits until there is one.
     */
    public void initialize(@NonNull YouTubePlayerInitListener initListener, boolean handleNetworkEvents) {
        if (!handleNetworkEvents || isConnected()) {
            youTubePlayer.initialize(initListener);
            return;
        }
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (isConnected()) {
                    unregisterNetworkReceiver();
                    youTubePlayer.initialize(initListener);
                }
            }
        };
        getContext().registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private boolean isConnected() {
        NetworkInfo networkInfo = ((ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    private void unregisterNetworkReceiver() {
        if (networkReceiver != null) {
            getContext().unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }

    @NonNull
    public PlayerUIController getPlayerUIController() {
        return defaultPlayerUIController;
    }

    public void addFullScreenListener(@NonNull YouTubePlayerFullScreenListener listener) {
        fullScreenListeners.add(listener);
    }

    /**
     * Tells the full-screen listeners, unless the view is already in full screen.
     */
    public void enterFullScreen() {
        if (!fullScreen) {
            fullScreen = true;
            for (YouTubePlayerFullScreenListener listener : fullScreenListeners) {
                listener.onYouTubePlayerEnterFullScreen();
            }
        }
    }

    /**
     * Tells the full-screen listeners, if the view is in full screen.
     */
    public void exitFullScreen() {
        if (fullScreen) {
            fullScreen = false;
            for (YouTubePlayerFullScreenListener listener : fullScreenListeners) {
                listener.onYouTubePlayerExitFullScreen();
            }
        }
    }

    public void toggleFullScreen() {
        if (fullScreen) {
            exitFullScreen();
        } else {
            enterFullScreen();
        }
    }

    /**
     * Removes and destroys the WebView, which stops playback, and ends a wait for the network.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void release() {
        unregisterNetworkReceiver();
        removeView(youTubePlayer);
        youTubePlayer.destroy();
    }
}
