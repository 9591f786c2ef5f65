/*
 * Blinks the elapsed-time view: each run shows or hides it according to timeVisible and then flips
 * the flag, so successive runs alternate. It does not repost itself, so something else must
 * schedule each run.
 */
package com.mivorio.dev22397.app212729;

import android.view.View;

final class TimeBlinkRunnable implements Runnable {
    final Podcast4786 podcast;

    TimeBlinkRunnable(final Podcast4786 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        if ( !(podcast.timeCurrentView == null)) {
            if (podcast.timeVisible) {
                podcast.timeCurrentView.setVisibility(View.VISIBLE);

            } else {
                podcast.timeCurrentView.setVisibility(View.INVISIBLE);
            }

            // Toggle the visibility state.
            podcast.timeVisible = !podcast.timeVisible;
        }
    }
}
