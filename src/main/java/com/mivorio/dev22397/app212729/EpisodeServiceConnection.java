package com.mivorio.dev22397.app212729;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Links an episode screen to the audio service and reconciles the screen's playlist with the one
 * the service holds.
 */
final class EpisodeServiceConnection implements ServiceConnection {
    final Podcast4784_Episode episode;

    EpisodeServiceConnection(final Podcast4784_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(final ComponentName className, final IBinder service) {
        // We've bound to LocalService, cast the IBinder and get LocalService instance
        episode.audioService = (AudioService) ((ServiceBinder) service).getService();

        if ( !(episode.audioService == null)) {
            // The bound flag is only set once getService has returned a service.
            episode.serviceBound = true;

            // Set the player state.
            episode.bindPlayerState();

            if ( !(episode.playlist == null)) {
                // When the lists match, the screen takes the service's own instance, so both share
                // one current index and player state.
                final Playlist serviceList =
                        episode.audioService.getPlaylist();

                // If the list is empty, just load the
                // the playlist and play.
                if (serviceList == null ||
                        serviceList.size() == 0) {
                    // A missing or empty service playlist is replaced by this screen's list and
                    // played at once.
                    episode.audioService.loadPlaylist(episode.playlist);
                    episode.audioService.play();

                // Otherwise, check the list to see if we're playing.
                } else if (episode.playlist.isSameAs(serviceList)) {
                    // Copy the list reference.
                    episode.playlist = serviceList;

                } else if ( !(serviceList.getPlayerState() == PlaybackState.Preparing ||
                        serviceList.getPlayerState() == PlaybackState.Playing ||
                        serviceList.getPlayerState() == PlaybackState.Paused)) {
                    // A different list only replaces the service's list when the service is not
                    // preparing, playing or paused. Active playback from elsewhere is left alone.
                    episode.audioService.loadPlaylist(episode.playlist);
                    episode.audioService.play();
                }

                // Update the menus to reflect the bound service.
                episode.invalidateOptionsMenu();

                // If the service player is paused on this episode, show
                // its playing state.
                if (episode.audioService != null &&
                        episode.playlist.getCurrentIndex() == episode.trackIndex &&
                        episode.audioService.state == PlaybackState.Paused) {
                    // The playing state is shown only when the paused item is the same as this
                    // screen's current item at trackIndex.
                    final AudioItem currentItem =
                            episode.playlist.getCurrentItem();

                    if ( !(currentItem == null) && AudioItem.isSameItem(currentItem,
                            episode.audioService.getCurrentItem())) {
                        episode.showPlayingState();
                    }
                }

            } else {
                // Without a playlist of its own, the screen adopts the service's list only if it
                // is non-empty, the player type is 2, and the owner class name matches or contains
                // the owner fragment.
                final Playlist serviceList =
                        episode.audioService.getPlaylist();

                if ( !(serviceList == null) && serviceList.size() > 0 &&
                        episode.audioService.getPlayerType() == 2) {
                    // Get this object's class name.
                    final String episodeClassName = episode.getClass().getName();

                    // If the class name and owner class names match, then the
                    // playlist belongs to this activity.
                    if (episodeClassName.equals(serviceList.getOwnerClassName()) ||
                            episodeClassName.contains(serviceList.getOwnerClassFragment())) {
                        episode.playlist = serviceList;

                        // The track index follows the service's current position so the screen
                        // shows the item being played.
                        Podcast4784_Episode.setTrackIndex(episode, episode.playlist.getCurrentIndex());
                    }
                }
            }
        }
    }

    @Override
    public final void onServiceDisconnected(final ComponentName arg) {
        episode.serviceBound = false;
        episode.audioService = null;
    }
}
