/*
 * Runnable that starts a stored Intent from a stored Activity when run, so a launch can be posted
 * to a handler or deferred.
 */
package com.mivorio.dev22397.app212729;

import android.app.Activity;
import android.content.Intent;

final class IntentLauncher implements Runnable {
    final Activity activity;
    final Intent intent;

    IntentLauncher(final Activity activity, final Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public final void run() {
        activity.startActivity(intent);
    }
}
