/*
 * Stand-in for Google Play services ads' AdListener (com.google.android.gms.ads), which is not to be had here.
 * It holds only what the app uses: the callbacks an ad calls on its listener. No ad is ever served, so nothing
 * calls them but the app's own code and tests.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public AdListener() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
