package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * AdMob stand-in: an interstitial. There is no ad service here, so a load fails with no fill. The
 * outcome is posted to the main thread, so it arrives after the caller has set its listener. A
 * test may set fill to have ads load; a shown ad reports opened, and click() reports the user
 * leaving for the ad.
 */
public class InterstitialAd {
    public static boolean fill;
    /** The ad made last. */
    public static InterstitialAd last;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        last = this;
    }

    public void setAdUnitId(String adUnitId) {}

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = fill;
            if (loaded) {
                listener.onAdLoaded();
            } else {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Reports opened even with no ad loaded; AdMob would show nothing then.
     */
    public void show() {
        loaded = false;
        listener.onAdOpened();
    }

    public void click() {
        listener.onAdLeftApplication();
    }
}
