package com.mivorio.dev22397.app212729;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;

final class InterstitialAdListener extends AdListener {
	final InterstitialAdHolder owner;
	InterstitialAdListener(final InterstitialAdHolder owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void onAdClosed() {
		// make sure we know the ad is gone
		owner.ad = null;

		// Ensure music/audio is played after the Ad is dismissed.
		Context ctx = InterstitialState.adContext;
		// Audio resumes only when a context was stored and resumeAudioAfterAd is set.
		if (ctx != null && InterstitialState.resumeAudioAfterAd) {
        	InterstitialState.resumeAudio(ctx);
        	// restart the audio item that was paused for the ad
        	if (InterstitialState.pausedAudioItem != null) {
	    		Intent audioServiceIntent = new Intent(AudioService.ACTION_PLAY_IF_PAUSED, null, ctx, AudioService.class);
	    		audioServiceIntent.putExtra(AudioService.EXTRA_AUDIO_ITEM, InterstitialState.pausedAudioItem);
	    		ctx.startService(audioServiceIntent);
	    		// Cleared after the service is started, so a later close does not replay the same
	    		// item.
	    		InterstitialState.pausedAudioItem = null;
        	} else {
        		// With no item to restart, only the paused-for-ad flag is reset.
        		InterstitialState.audioPausedForAd = false;
        	}
		}

		// Clean up. Remove this static reference now that we're done with it.
		InterstitialState.adContext = null;

		// Runs after adContext is cleared, so onDismissed finds no stored context.
		owner.onDismissed();
	}

	@Override
	public final void onAdFailedToLoad(int errorCode) {
		// Loading is marked finished before the ad is dropped and the failure is reported.
		owner.onLoadFinished();
		owner.ad = null;
		owner.onLoadFailed();
	}

	@Override
	public final void onAdLoaded() {
		owner.onLoadFinished();
	}
}
