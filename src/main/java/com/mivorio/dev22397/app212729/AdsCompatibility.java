package com.mivorio.dev22397.app212729;

import android.app.Activity;
import android.os.Build;

/**
 * Whether the device can show a banner: Google Play services ads needs Android 2.3 (API 9).
 */
final class AdsCompatibility {
	static boolean isSupported(final Activity activity) {
		// GINGERBREAD is API 9; older devices get no banner.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}
}
