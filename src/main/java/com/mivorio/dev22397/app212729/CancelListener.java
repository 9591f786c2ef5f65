/*
 * Clears the podcast's showingTrackInfo flag when its dialog is cancelled, the same as the OK
 * listener does.
 */
package com.mivorio.dev22397.app212729;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener {
    final Podcast4786 podcast;

    CancelListener(final Podcast4786 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        podcast.showingTrackInfo = false;
    }
}
