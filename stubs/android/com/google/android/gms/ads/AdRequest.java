// A small stand-in for the ad service's AdRequest, not the real library: the app only builds an
// empty request and hands it to InterstitialAd.loadAd.
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
