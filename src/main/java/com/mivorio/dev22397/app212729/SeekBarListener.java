package com.mivorio.dev22397.app212729;

import android.widget.SeekBar;

/**
 * Seeks the player when the user drags the bar on the episode now playing, and records the dragged
 * position with the cache service.
 */
final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Podcast4784_Episode episode;

    SeekBarListener(final Podcast4784_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onProgressChanged(
            final SeekBar seekBar, final int progress, final boolean fromUser) {
        // Handle seeking through progressbar.
        if (fromUser &&
                !(episode.audioService == null)) {
            // Are we dealing with a matched playlist?
            final boolean matches =
                    (episode.playlist == null ?
                            false :
                            episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()));

            // If the playlist matches, then it's okay to continue. However, we
            // only change the play position if this is the matching episode.
            final boolean currentEpisode =
                    (matches &&
                      episode.audioService.getCurrentIndex() == episode.trackIndex);

            // Seeking happens only when the playlists match and this track is current. Otherwise
            // the drag only updates the text and the saved position.
            if (currentEpisode) {
                // Set the playback position.
                episode.audioService.seekTo(progress);
            }

            // Update the progress text.
            episode.setTimeText(FormatUtils.formatTime(progress));

            // Pass the new position on to the cache service.
            if (!(episode.cacheService == null)) {
                // The position is saved under this episode's key even when the player is on
                // another track.
                episode.cacheService.setSavedPosition(episode.getEpisodeKey(), progress);
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {

    }

    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {

    }
}
