/*
 * Clears the podcast's showingTrackInfo flag when a dialog button is clicked; which button, given
 * as which, is ignored.
 */
package com.mivorio.dev22397.app212729;

import android.content.DialogInterface;

final class OkClickListener implements DialogInterface.OnClickListener {
    final Podcast4786 podcast;

    OkClickListener(final Podcast4786 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        podcast.showingTrackInfo = false;
    }
}
