package com.mivorio.dev22397.app212729;

import android.view.View;

final class BlinkRunnable2 implements Runnable {
    final Podcast4786 podcast;

    BlinkRunnable2(final Podcast4786 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        if ( !(podcast.timeCurrentView == null)) {
            if (podcast.contextActionsEnabled) {
                podcast.timeCurrentView.setVisibility(View.VISIBLE);

            } else {
                podcast.timeCurrentView.setVisibility(View.INVISIBLE);
            }

            // Toggle the visibility state.
            podcast.contextActionsEnabled = !podcast.contextActionsEnabled;
        }
    }
}
