/*
 * Click handler for the repeat control: each click hands the episode and its current repeatMode to
 * cycleRepeatMode.
 */
package com.mivorio.dev22397.app212729;

import android.view.View;

final class RepeatClickListener implements View.OnClickListener {
    final Podcast4784_Episode episode;

    private RepeatClickListener(final Podcast4784_Episode episode) {
        this.episode = episode;
    }

    /**
     * Package-visible constructor. The byte argument is unused, and the call only delegates to the
     * private constructor.
     */
    RepeatClickListener(final Podcast4784_Episode episode, final byte ignored) {
        this(episode);
    }

    /* (non-Javadoc)
    * @see android.view.View.OnClickListener#onClick(android.view.View)
    */
    @Override
    public final void onClick(final View view) {
        // Progressively change repeat mode.
        Podcast4784_Episode.cycleRepeatMode(episode, episode.repeatMode);
    }
}
