package com.mivorio.dev22397.app212729;

import android.app.Activity;

/**
 * The interstitial step of a launch: the interstitial ad loaded for it, if any, and the launch waiting for it to close.
 * No ad service is built here, so no interstitial is ever loaded and a launch runs at once.
 */
final class InterstitialAdHolder {
    final InterstitialAdListener listener = new InterstitialAdListener(this);
    Object ad; // the loaded interstitial, set only by an ad service
    Runnable afterAd;

    void load() {
        if (ad == null) {
            listener.onAdFailedToLoad(3); // no ad service to ask: nothing is served (3 is the ad service's "no fill")
        }
    }

    /**
     * With no loaded ad, r runs at once on the caller's thread.
     */
    void showThenRun(final Activity activity, final Runnable r) {
        if (ad == null) {
            r.run();
            return;
        }
        // the ad service shows the interstitial over the activity; its close runs r
        afterAd = r;
        InterstitialState.adContext = activity;
    }

    void onDismissed() {
        // afterAd is cleared before r runs, so a second close, or one that r itself causes, runs
        // nothing.
        final Runnable r = afterAd;
        afterAd = null;
        if (r != null) {
            r.run();
        }
    }

    void onLoadFinished() {
    }

    void onLoadFailed() {
    }
}
