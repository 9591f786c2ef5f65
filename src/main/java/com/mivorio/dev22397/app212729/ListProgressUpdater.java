/*
 * Refreshes the list screen's seek bar and elapsed-time text from the audio service's position.
 * While playback continues it reposts the activity's progressUpdater every second. Once playback
 * stops it stops reposting, so it must be posted again to resume.
 */
package com.mivorio.dev22397.app212729;

final class ListProgressUpdater implements Runnable {
    final Podcast4786 podcast;

    ListProgressUpdater(final Podcast4786 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        final AudioService audioService =
                podcast.audioService;

        if ( !(audioService == null)) {
            // Update the seek bar and the time text.
            if ( !(podcast.seekBar == null)) {
                final int currentPosition = audioService.getCurrentPosition();

                // A position of -1 is shown as 0:00 and is not passed to formatTime.
                if (currentPosition != -1) {
                    podcast.seekBar.setProgress(currentPosition);
                    Podcast4786.setTimeText(podcast, Podcast4786.formatTime(currentPosition));

                } else {
                    podcast.seekBar.setProgress(currentPosition);
                    Podcast4786.setTimeText(podcast, "0:00");
                }

                // Keep checking.
                if (audioService.isPlaying()) {
                    // Re-queue for every 1 second.
                    podcast.seekBar.postDelayed(podcast.progressUpdater, 1000);
                }

            }
        }
    }
}
