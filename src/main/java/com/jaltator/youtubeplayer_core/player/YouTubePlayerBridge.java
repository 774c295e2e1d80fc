/*
 * Receives calls from the player page's JavaScript, which reach JavaScript-interface methods on a
 * WebView background thread. Each string argument is converted to a typed value on that thread,
 * and only the delivery is posted to the main thread. As a result, a malformed number throws
 * before anything is posted, while an unknown enum name becomes UNKNOWN. Delivery goes through
 * tell, which takes its copy of the listeners when the posted task runs. A listener added or
 * removed during a broadcast therefore affects only later broadcasts.
 */
package com.jaltator.youtubeplayer_core.player;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.jaltator.youtubeplayer_core.player.listeners.YouTubePlayerListener;

/**
 * The player page's way back: added to the player's WebView as window.{@value #NAME}, its methods
 * are what the page calls. Each hands the value on to the player's listeners on the main thread.
 * Values come as the page sends them: strings, numbers in decimal, enum values by their
 * {@link PlayerConstants} names.
 */
public class YouTubePlayerBridge {
    public static final String NAME = "YouTubePlayerBridge";

    private final WebViewYouTubePlayer youTubePlayer;
    /**
     * Needed because the page's calls arrive off the main thread, while listeners and the views
     * they update expect the main thread.
     */
    private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    YouTubePlayerBridge(WebViewYouTubePlayer youTubePlayer) {
        this.youTubePlayer = youTubePlayer;
    }

    /**
     * The page has loaded the IFrame API: the player goes to the init listener.
     */
    @JavascriptInterface
    public void sendYouTubeIFrameAPIReady() {
        // Goes to the player instead of the listener set, because the init listener is kept apart
        // from the player's listeners.
        mainThreadHandler.post(youTubePlayer::onYouTubeIFrameAPIReady);
    }

    @JavascriptInterface
    public void sendReady() {
        tell(YouTubePlayerListener::onReady);
    }

    @JavascriptInterface
    public void sendStateChange(String state) {
        // Parsed before posting, so the lambda captures a final value; "PAUSED" gives PAUSED, and
        // "-1" gives UNKNOWN.
        PlayerConstants.PlayerState playerState = parse(PlayerConstants.PlayerState.class, state);
        tell(listener -> listener.onStateChange(playerState));
    }

    @JavascriptInterface
    public void sendPlaybackQualityChange(String quality) {
        PlayerConstants.PlaybackQuality playbackQuality = parse(PlayerConstants.PlaybackQuality.class, quality);
        tell(listener -> listener.onPlaybackQualityChange(playbackQuality));
    }

    @JavascriptInterface
    public void sendPlaybackRateChange(String rate) {
        PlayerConstants.PlaybackRate playbackRate = parse(PlayerConstants.PlaybackRate.class, rate);
        tell(listener -> listener.onPlaybackRateChange(playbackRate));
    }

    @JavascriptInterface
    public void sendError(String error) {
        PlayerConstants.PlayerError playerError = parse(PlayerConstants.PlayerError.class, error);
        tell(listener -> listener.onError(playerError));
    }

    @JavascriptInterface
    public void sendApiChange() {
        tell(YouTubePlayerListener::onApiChange);
    }

    @JavascriptInterface
    public void sendVideoCurrentTime(String seconds) {
        // Decimal text such as "12.34" becomes 12.34f. Null or non-numeric text throws here on the
        // bridge thread, and no listener is told.
        float second = Float.parseFloat(seconds);
        tell(listener -> listener.onCurrentSecond(second));
    }

    @JavascriptInterface
    public void sendVideoDuration(String seconds) {
        float duration = Float.parseFloat(seconds);
        tell(listener -> listener.onVideoDuration(duration));
    }

    @JavascriptInterface
    public void sendVideoLoadedFraction(String fraction) {
        float loadedFraction = Float.parseFloat(fraction);
        tell(listener -> listener.onVideoLoadedFraction(loadedFraction));
    }

    @JavascriptInterface
    public void sendVideoId(String videoId) {
        // The id is passed on as received, with no parsing.
        tell(listener -> listener.onVideoId(videoId));
    }

    /**
     * A one-method callback, so each send method can write its listener call as a lambda or a
     * method reference.
     */
    private interface Call {
        void on(YouTubePlayerListener listener);
    }

    private void tell(Call call) {
        mainThreadHandler.post(() -> {
            // getListeners is read when the posted task runs, not when the page called, so
            // listeners added in between are included.
            for (YouTubePlayerListener listener : youTubePlayer.getListeners()) {
                call.on(listener);
            }
        });
    }

    private static <E extends Enum<E>> E parse(Class<E> type, String name) {
        try {
            // Enum.valueOf matches the constant name exactly, case included, so "playing" gives
            // UNKNOWN.
            return Enum.valueOf(type, name);
        } catch (IllegalArgumentException e) {
            // All four enums passed here declare UNKNOWN, so this lookup finds a constant. A null
            // name makes valueOf throw NullPointerException, which this catch does not handle.
            return Enum.valueOf(type, "UNKNOWN");
        }
    }
}
