/*
 * On a click, opens a fixed profile page in whatever app views web links.
 */
package com.mivorio.dev22397.app212729;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the developer's site.
 */
final class WebsiteClickListener implements View.OnClickListener {
    final Context context;

    WebsiteClickListener(final Context context) {
        this.context = context;
    }

    @Override
    public final void onClick(final View v) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://developer.example/profiles/sample-dev"));
        // NEW_TASK lets the start succeed when the context is not an activity, such as an
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
