/*
 * Sends each click on the view it is attached to on to the episode's togglePlayback.
 */
package com.mivorio.dev22397.app212729;

import android.view.View;

final class PlayClickListener implements View.OnClickListener {
    final Podcast4784_Episode episode;

    private PlayClickListener(final Podcast4784_Episode episode) {
        this.episode = episode;
    }

    /**
     * The byte is unused; it only selects this package-visible constructor, because the
     * one-argument constructor is private.
     */
    PlayClickListener(final Podcast4784_Episode episode, final byte ignored) {
        this(episode);
    }

    /* (non-Javadoc)
    * @see android.view.View.OnClickListener#onClick(android.view.View)
    */
    @Override
    public final void onClick(final View view) {
        episode.togglePlayback();
    }
}
