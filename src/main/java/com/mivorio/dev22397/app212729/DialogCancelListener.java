/*
 * Handles cancelling of the track-info wait dialog: if a track-info task exists, it is cancelled,
 * the activity's pending item and task references are cleared, and the wait dialog is removed.
 */
package com.mivorio.dev22397.app212729;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
    final Podcast4786 podcast;

    DialogCancelListener(final Podcast4786 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        if ( !(podcast.trackInfoTask == null)) {
            podcast.trackInfoTask.cancel(true);
            Podcast4786.clearTrackInfoItem(podcast);
            Podcast4786.clearTrackInfoTask(podcast);

            // Remove the progress dialog.
            podcast.removeDialog(Podcast4786.DIALOG_TRACK_INFO_WAIT);
        }
    }
}
