/*
 * Screens forward their lifecycle here: pause, resume and destroy go to FallbackAdManager's
 * dispatch methods, and the other hooks do nothing. setupAds builds a new FallbackAdManager for
 * each call and starts it on the given layout, while prepareAd and launch both work on the one
 * static interstitial holder.
 */
package com.mivorio.dev22397.app212729;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Forwards the screens' lifecycle and banner set-up to the ad code, and launches through the interstitial step.
 */
final class AdLifecycleHelper {
    /**
     * Shared by every screen, so the interstitial that prepareAd loads is the same holder that
     * launch later shows.
     */
    static final InterstitialAdHolder interstitial = new InterstitialAdHolder();

    static void onBackPressed(final Activity activity) {
    }

    static void onDestroy(final Activity activity) {
        FallbackAdManager.dispatchDestroy(activity);
    }

    static void onPause(final Activity activity) {
        FallbackAdManager.dispatchHide(activity);
    }

    static void onResume(final Activity activity) {
        FallbackAdManager.dispatchShow(activity);
    }

    static void onStart(final Activity activity) {
    }

    static void onStop(final Activity activity) {
    }

    static void onRestart() {
    }

    static void setupAds(final Activity activity, final LinearLayout layout) {
        final FallbackAdManager banner = new FallbackAdManager();
        // The index is reset before the first load, so a new banner starts its fallback chain from
        // the beginning.
        banner.resetFallbackIndex();
        banner.loadNextFallback(activity, layout);
    }

    static void prepareAd() {
        interstitial.load();
    }

    static void launch(final Activity activity, final Runnable r) {
        interstitial.showThenRun(activity, r);
    }
}
