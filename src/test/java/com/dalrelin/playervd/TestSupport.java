package com.dalrelin.playervd;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerImpl;

import com.dalrelin.playervd.data.FeedDbSource;
import com.dalrelin.playervd.net.YouTubeHost;
import com.dalrelin.playervd.youtube.BasicYTPlayerService;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import standin.youtube.YouTubeStandIn;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the app's Robolectric tests share: the YouTube stand-in, a fresh database for each test, and
 * waiting on the main looper while background work (AsyncTasks, HTTP calls) finishes.
 */
public final class TestSupport {
    private static YouTubeStandIn youTube;

    private TestSupport() {
    }

    /**
     * Starts the YouTube stand-in once and points every YouTube request of the app at it.
     */
    public static String useYouTubeStandIn() {
        if (youTube == null) {
            youTube = YouTubeStandIn.start();
        }
        System.setProperty(YouTubeHost.PROPERTY, youTube.baseUrl());
        return youTube.baseUrl();
    }

    /**
     * FeedDbSource keeps the context it was first made with, while each test has a new application.
     */
    public static void resetDatabase() throws Exception {
        Field instance = FeedDbSource.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Makes the popup player count as running, as ActivityManager reports it.
     */
    public static void playerRunning() {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(RuntimeEnvironment.getApplication(), BasicYTPlayerService.class);
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(info));
    }

    /**
     * Refuses system windows, as Android refuses an overlay without the permission to draw over
     * other apps.
     */
    @Implements(value = WindowManagerImpl.class, isInAndroidSdk = false)
    public static class NoOverlays extends ShadowWindowManagerImpl {
        @Implementation
        @Override
        public void addView(View view, ViewGroup.LayoutParams params) {
            if (((WindowManager.LayoutParams) params).type >= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW) {
                throw new WindowManager.BadTokenException("permission denied for window type");
            }
            super.addView(view, params);
        }
    }

    /**
     * Loads no ad, as the ad service does when it has none to fill the slot with.
     */
    @Implements(value = InterstitialAd.class, isInAndroidSdk = false)
    public static class NoAdFill {
        private AdListener listener;

        @Implementation
        public void setAdListener(AdListener listener) {
            this.listener = listener;
        }

        @Implementation
        public void loadAd(AdRequest request) {
            listener.onAdFailedToLoad(3);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds; fails after ten seconds.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }
}
