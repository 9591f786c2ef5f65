/*
 * Alternates an episode's blink view between shown and hidden on each run, applying and then
 * flipping the episode's shared flag.
 */
package com.mivorio.dev22397.app212729;

import android.view.View;

final class BlinkRunnable implements Runnable {
    final Podcast4784_Episode episode;

    BlinkRunnable(final Podcast4784_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        // With no view, the flag is not flipped, so the blink phase is kept.
        if ( !(episode.blinkView == null)) {
            if (episode.blinkVisible) {
                episode.blinkView.setVisibility(View.VISIBLE);

            } else {
                episode.blinkView.setVisibility(View.INVISIBLE);
            }

            // Toggle the visibility state.
            episode.blinkVisible = !episode.blinkVisible;
        }
    }
}
