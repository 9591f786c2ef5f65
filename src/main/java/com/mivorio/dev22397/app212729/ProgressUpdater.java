package com.mivorio.dev22397.app212729;

final class ProgressUpdater implements Runnable {
    final Podcast4784_Episode episode;

    ProgressUpdater(final Podcast4784_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        if ( !(episode.seekBar == null || episode.audioService == null)) {
            final boolean newState =
                    (episode.audioService.isPlaying() ||
                      episode.audioService.isPaused());

            if (newState) {
                final boolean currentEpisode =
                        (episode.playlist != null &&
                          episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()) &&
                          episode.audioService.getCurrentIndex() == episode.trackIndex);

                // We are dealing with the current episode in the playlist.
                if (currentEpisode) {
                    final int currentPosition = episode.audioService.getCurrentPosition();

                    // Did we get an actual value?
                    if (currentPosition > 0) {
                        episode.seekBar.setProgress(currentPosition);

                        // Update the time button text.
                        episode.setTimeText(FormatUtils.formatTime(currentPosition));

                    } else {
                        episode.seekBar.setProgress(0);

                        // Update the time button text.
                        episode.setTimeText("0:00");
                    }
                }

                // Keep checking while playing.
                if (episode.audioService.isPlaying()) {
                    // Re-queue for every 1 second.
                    episode.seekBar.postDelayed(episode.progressUpdater, 1000);
                }
            }
        }
    }
}
