package com.mivorio.dev22397.app212729;

import android.app.Activity;

/**
 * Whether a banner may still be animated on a screen.
 */
final class AdPolicy {
	static boolean allowsAds(final Activity activity) {
		return !activity.isFinishing();
	}
}
