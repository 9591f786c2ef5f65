package com.mivorio.dev22397.app212729;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Links the podcast screen to the audio cache service. It hands the cache store to the list
 * adapter on connect and takes it back on disconnect.
 */
final class CacheServiceConnection implements ServiceConnection {
    final Podcast4786 podcast;

    CacheServiceConnection(final Podcast4786 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(final ComponentName className, final IBinder service) {
        // We've bound to LocalService, cast the IBinder and get LocalService instance
        podcast.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        podcast.audioCacheBound = true;

        // This screen keeps its cache in its own file name.
        podcast.audioCacheService.useCacheFile("Podcast4786_cache.dat");

        // If the lists match, allow auto advance to the next item
        // in the queue.
        if ( !(podcast.audioService == null || podcast.playlist == null) &&
                podcast.playlist.isSameAs(podcast.audioService.getPlaylist())) {
            // Auto advance is turned on only when both sides have a playlist and the two lists
            // match.
            podcast.audioService.setAutoAdvance(true);
        }

        // Use the cache store in the list view.
        final PodcastListAdapter adapter =
                (PodcastListAdapter) podcast.getListAdapter();

        // The list may have no adapter yet, so the cache store is only handed over when one
        // exists.
        if (adapter != null) {
            adapter.setCacheStore(podcast.audioCacheService);
        }

        // Set the cache status icon.
        Podcast4786.startPlaylistLoad(podcast);
    }

    @Override
    public final void onServiceDisconnected(final ComponentName arg) {
        // Only the bound flag is reset here; audioCacheService keeps its reference.
        podcast.audioCacheBound = false;

        // Clear the cache status icon.
        Podcast4786.clearAudioLoader(podcast);

        // Remove the cache store from the list view.
        final PodcastListAdapter adapter =
                (PodcastListAdapter) podcast.getListAdapter();

        if (adapter != null) {
            adapter.setCacheStore(null);
        }
    }
}
