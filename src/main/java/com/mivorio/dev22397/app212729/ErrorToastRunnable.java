/*
 * Runs when track info cannot be fetched: it removes the wait dialog first so that it does not
 * stay on screen, then shows a long toast with the unable-to-get-track-info message.
 */
package com.mivorio.dev22397.app212729;

import android.widget.Toast;

final class ErrorToastRunnable implements Runnable {
    final Podcast4786 podcast;

    ErrorToastRunnable(final Podcast4786 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        // Remove the progress dialog, if shown.
        podcast.removeDialog(Podcast4786.DIALOG_TRACK_INFO_WAIT);

        // Display error message.
        Toast.makeText(
                podcast,
                R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
