package com.mivorio.dev22397.app212729;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Links an episode screen to the cache service. Once connected, it starts the episode unless the
 * audio service is already on it.
 */
final class EpisodeCacheConnection implements ServiceConnection {
    final Podcast4784_Episode episode;

    EpisodeCacheConnection(final Podcast4784_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(final ComponentName className, final IBinder service) {
        // We've bound to LocalService, cast the IBinder and get LocalService instance
        episode.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();

        // The flag is set before the null check, so it stays true even if getService returned
        // null.
        episode.cacheBound = true;

        if ( !(episode.cacheService == null)) {
            episode.cacheService.useCacheFile("Podcast4784_cache.dat");

            // Get track info at startup
            if ( !(episode.playlist == null)) {
                final AudioItem item = episode.playlist.getItem(episode.trackIndex);

                if ( !(item == null)) {
                    episode.updateCacheStatus(item.getUri());

                    // If the service is bound and the playlist matches and
                    // the item index matches, then we can leave the player
                    // as it is. Otherwise, we need to reload.
                    if ( !(episode.audioService == null)) {
                        final boolean matches =
                                episode.playlist.isSamePlaylist(episode.audioService.getPlaylist());

                        final boolean currentEpisode =
                                (matches &&
                                  episode.audioService.getCurrentIndex() == episode.trackIndex);

                        // The player is reloaded unless the same playlist is loaded and sits on
                        // this track index.
                        if ( !currentEpisode) {
                            episode.playEpisode(item.getUri());
                        }

                    } else {
                        // With no audio service yet, the episode is always started.
                        episode.playEpisode(item.getUri());
                    }
                }

                // Runs whenever a playlist exists, even when trackIndex yielded no item.
                episode.refreshCacheState();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(final ComponentName arg) {
        episode.cacheBound = false;
        episode.cacheService = null;
    }
}
