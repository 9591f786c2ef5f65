package com.mivorio.dev22397.app212729;

import android.app.Activity;

/**
 * Called last in every screen's onCreate; the app has nothing to start there.
 */
final class StartupHelper {

    static void init(final Activity activity) {
    }
}
