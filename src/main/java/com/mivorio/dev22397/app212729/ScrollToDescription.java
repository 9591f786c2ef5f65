/*
 * Scrolls a ScrollView to the Podcast4784's trackInfoScrollY when run, keeping x at 0.
 */
package com.mivorio.dev22397.app212729;

import android.widget.ScrollView;

final class ScrollToDescription implements Runnable {
    ScrollToDescription(Podcast4784 podcast, ScrollView scrollView) {

        this.podcast = podcast;
        this.scrollView = scrollView;

    }

    /* (non-Javadoc)
    * @see java.lang.Runnable#run()
    */
    @Override
    public final void run() {
        // The saved offset is read at run time rather than at construction.
        scrollView.scrollTo(0, podcast.trackInfoScrollY);
    }

    final Podcast4784 podcast;
    final ScrollView scrollView;
}
