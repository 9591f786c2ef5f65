/*
 * Scrolls a ScrollView vertically to the podcast's trackInfoScrollY when run, with x fixed at 0.
 */
package com.mivorio.dev22397.app212729;

import android.widget.ScrollView;

final class ScrollDelayRunnable implements Runnable {
    ScrollDelayRunnable(Podcast4786 podcast, ScrollView scrollView) {

        this.podcast = podcast;
        this.scrollView = scrollView;

    }

    /* (non-Javadoc)
    * @see java.lang.Runnable#run()
    */
    @Override
    public final void run() {
        // The offset is read when this runs, not when it is built.
        scrollView.scrollTo(0, podcast.trackInfoScrollY);
    }

    final Podcast4786 podcast;
    final ScrollView scrollView;
}
