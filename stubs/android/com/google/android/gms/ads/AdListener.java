// A small stand-in for the ad service's AdListener, not the real library. Callers override the
// events they care about.
package com.google.android.gms.ads;

public abstract class AdListener {
    /** The ad has loaded; InterstitialAd.isLoaded() is now true. */
    public void onAdLoaded() {
    }

    /** No ad could be loaded (no fill, a network error, ...); the stand-in never reports it. */
    public void onAdFailedToLoad(int errorCode) {
    }

    /** The shown ad has been closed; the app goes on. */
    public void onAdClosed() {
    }
}
