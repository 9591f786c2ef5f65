package com.mivorio.dev22397.app212729;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Podcast4786 to AudioService. An empty player gets the screen's list; a matching player
 * list replaces the screen's.
 */
final class PlayerServiceConnection implements ServiceConnection {
    final Podcast4786 podcast;

    PlayerServiceConnection(final Podcast4786 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(final ComponentName className, final IBinder service) {
        // We've bound to LocalService, cast the IBinder and get LocalService instance
        podcast.audioService = (AudioService) ((ServiceBinder) service).getService();
        podcast.playerBound = true;
        podcast.audioService.setPlaybackMode(Podcast4786.updatePlaybackMode(podcast));

        // The list work needs the screen's list. The menus below are refreshed either way.
        if ( !(podcast.playlist == null || podcast.audioService == null)) {
            final Playlist serviceList = podcast.audioService.getPlaylist();

            // If the list is empty, just load the
            // the playlist and play.
            if (serviceList == null ||
                    serviceList.size() == 0) {
                // An empty or missing player list takes the screen's list and starts playing at
                // once.
                podcast.audioService.loadPlaylist(podcast.playlist);
                podcast.audioService.play();
                podcast.audioService.setAutoAdvance(Podcast4786.isAutoAdvanceEnabled());

            } else {
                // Check the list to see if we're playing.
                if (podcast.playlist.isSameAs(serviceList)) {
                    // Copy the list reference.
                    podcast.playlist = serviceList;

                    // Reached only when both lists are the same podcast with the same items in
                    // order. The screen now holds the service's instance, so they share one index
                    // and player state. A different list is left playing untouched.
                    podcast.audioService.play();
                    podcast.audioService.setAutoAdvance(Podcast4786.isAutoAdvanceEnabled());

                    // Update the playlist on the adapter.
                    final PodcastListAdapter adapter =
                            (PodcastListAdapter) podcast.getListAdapter();

                    if (adapter != null) {
                        adapter.setPlaylist(serviceList);
                    }
                }
            }

            // Update the views.
            Podcast4786.startPlaylistLoad(podcast);

            // Has the list changed?
            if (podcast.listNeedsRefresh) {
                // Save the current selection state.
                Podcast4786.playFirstTrack(podcast);

                // Reset the list of selected items.
                Podcast4786.clearListNeedsRefresh(podcast);
            }
        }

        // Update the menus to reflect the bound service.
        podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName arg) {
        // Only the flag is cleared here; audioService is not reset.
        podcast.playerBound = false;
    }
}
