package com.mivorio.dev22397.app212729;

import android.app.Activity;
import android.view.View;

/**
 * The layout side of a banner: a network that can't serve asks it for the next fallback network.
 */
interface AdBannerLayout {
	void resetFallbackIndex();
	void loadNextFallback(Activity activity, View contentView);
}
