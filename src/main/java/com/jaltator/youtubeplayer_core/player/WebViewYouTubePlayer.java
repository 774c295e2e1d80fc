/*
 * Turns a WebView into the player. initialize turns on JavaScript, registers the bridge object and
 * reads the bundled page from assets. It then loads the page with the YouTube origin and the
 * IFrame API address both rewritten by YouTubeHost.resolve. Each control call becomes a JavaScript
 * call string that is posted to the main looper, so callers on any thread reach the page in the
 * order they posted. Events come back through YouTubePlayerBridge, which reads the listener set
 * through getListeners. When the bridge reports the API ready, onYouTubeIFrameAPIReady hands this
 * player to the init listener that initialize stored, so initialize has to run first.
 */
package com.jaltator.youtubeplayer_core.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dalrelin.playervd.net.YouTubeHost;
import com.jaltator.youtubeplayer_core.player.listeners.YouTubePlayerInitListener;
import com.jaltator.youtubeplayer_core.player.listeners.YouTubePlayerListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;

/**
 * The WebView that shows the player page (assets/{@value #PAGE}) and is the YouTubePlayer: each
 * call runs the page function of the same name on the main thread, and the page reports back
 * through {@link YouTubePlayerBridge}.
 */
class WebViewYouTubePlayer extends WebView implements YouTubePlayer {
    private static final String PAGE = "ytp_player.html";
    /**
     * The page's origin and the IFrame API it loads, both moved by YouTubeHost.
     */
    private static final String ORIGIN = "https://www.youtube.com";
    /**
     * The replace in initialize searches the page text for exactly this string, so it takes effect
     * only where the page contains the address verbatim.
     */
    private static final String IFRAME_API = ORIGIN + "/iframe_api";

    /**
     * Keeps insertion order, so listeners are called in the order they were added. Adding a
     * listener that is already present keeps a single entry, and addListener returns false.
     */
    private final Set<YouTubePlayerListener> listeners = new LinkedHashSet<>();
    /**
     * Bound to the main looper because WebView methods such as evaluateJavascript are meant to be
     * called on the UI thread.
     */
    private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by initialize and read by onYouTubeIFrameAPIReady; it stays null until initialize runs.
     */
    private YouTubePlayerInitListener initListener;

    WebViewYouTubePlayer(Context context) {
        super(context);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    void initialize(YouTubePlayerInitListener initListener) {
        this.initListener = initListener;
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        // Lets a script call such as playVideo() start playback without a tap inside the WebView.
        settings.setMediaPlaybackRequiresUserGesture(false);
        setWebChromeClient(new WebChromeClient());
        // Registered before the page is loaded, so the page's script finds the bridge object as
        // soon as it runs.
        addJavascriptInterface(new YouTubePlayerBridge(this), YouTubePlayerBridge.NAME);

        String page;
        try (Scanner scanner = new Scanner(getContext().getAssets().open(PAGE), "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // asset as one token.
            page = scanner.useDelimiter("\\A").next();
        } catch (IOException e) {
            // A missing or unreadable page ends initialize with an unchecked exception, and
            // initListener is never called.
            throw new IllegalStateException("Can't read " + PAGE, e);
        }
        // The base URL sets the page's origin. It and the script address both go through
        // YouTubeHost.resolve, so the page and the API it loads move together.
        loadDataWithBaseURL(YouTubeHost.resolve(ORIGIN), page.replace(IFRAME_API, YouTubeHost.resolve(IFRAME_API)),
                "text/html", "utf-8", null);
    }

    void onYouTubeIFrameAPIReady() {
        initListener.onInitSuccess(this);
    }

    /**
     * A copy, so a listener may add or remove listeners while being called.
     */
    List<YouTubePlayerListener> getListeners() {
        return new ArrayList<>(listeners);
    }

    @Override
    public boolean addListener(@NonNull YouTubePlayerListener listener) {
        return listeners.add(listener);
    }

    @Override
    public boolean removeListener(@NonNull YouTubePlayerListener listener) {
        return listeners.remove(listener);
    }

    @Override
    public void play() {
        run("playVideo()");
    }

    @Override
    public void pause() {
        run("pauseVideo()");
    }

    @Override
    public void loadVideo(@NonNull String videoId, float startSeconds) {
        // The id goes into single quotes as a JavaScript string literal, and startSeconds is
        // printed as a float; for example, abc at 12.5 becomes loadVideo('abc', 12.5).
        run("loadVideo('" + videoId + "', " + startSeconds + ")");
    }

    @Override
    public void setVolume(int percent) {
        run("setVolume(" + percent + ")");
    }

    @Override
    public void seekTo(float seekTime) {
        // seekTime is in seconds; the seek bar passes its integer progress, so 90 becomes
        // seekTo(90.0).
        run("seekTo(" + seekTime + ")");
    }

    @Override
    public void cueVideo(@NonNull String videoId, float startSeconds) {
        run("cueVideo('" + videoId + "', " + startSeconds + ")");
    }

    private void run(String javaScript) {
        // Posting instead of calling directly lets any thread use the player. The result callback
        // is null because no page function's return value is used.
        mainThreadHandler.post(() -> evaluateJavascript(javaScript, null));
    }
}
