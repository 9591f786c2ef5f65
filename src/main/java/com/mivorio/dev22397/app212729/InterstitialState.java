package com.mivorio.dev22397.app212729;

import android.content.Context;

/**
 * What an interstitial leaves behind while it shows: the context it shows over and the audio paused for it,
 * resumed when it closes (InterstitialAdListener.onAdClosed).
 */
final class InterstitialState {
    /**
     * Static, so only one interstitial's context is kept at a time. showThenRun sets it when an ad
     * is shown.
     */
    static Context adContext;
    static boolean resumeAudioAfterAd;
    static AudioItem pausedAudioItem;
    static boolean audioPausedForAd;

    static void resumeAudio(final Context ctx) {
        resumeAudioAfterAd = false; // the resume is under way: one close resumes once
    }
}
