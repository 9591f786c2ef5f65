/*
 * Builds a plain-text send intent whose subject and body are both the app's name. The caller
 * decides how to start it.
 */
package com.mivorio.dev22397.app212729;

import android.content.Context;
import android.content.Intent;

final class ShareHelper {

    static Intent createShareIntent(final Context context) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name));
        return intent;
    }
}
