/*
 * Sets an episode's cache status from its services, then calls the episode's refreshCacheState.
 * The audio service wins when it reports playing or paused; only otherwise is the cache service
 * asked for the status of the episode's key.
 */
package com.mivorio.dev22397.app212729;

final class CacheStateUpdater implements Runnable {

    CacheStateUpdater(final Podcast4784_Episode.AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        // If the service is playing, set the cache status
        // to PLAYING.
        // Check the play status
        if ( !(receiver.episode.audioService == null)) {
            if (receiver.episode.audioService.isPlaying()) {
                Podcast4784_Episode.applyCacheStatus(receiver.episode, CacheStatus.PLAYING);

            } else if (receiver.episode.audioService.isPaused()) {
                Podcast4784_Episode.applyCacheStatus(receiver.episode, CacheStatus.PAUSED);

            } else if ( !(receiver.episode.cacheService == null)) {
                Podcast4784_Episode.applyCacheStatus(receiver.episode,
                        receiver.episode.cacheService.getStatus(
                                receiver.episode.getEpisodeKey()));
            }

        } else if ( !(receiver.episode.cacheService == null)) {
            Podcast4784_Episode.applyCacheStatus(receiver.episode,
                    receiver.episode.cacheService.getStatus(
                            receiver.episode.getEpisodeKey()));
        }

        // This runs even when both services are null, leaving the previous status in place.
        receiver.episode.refreshCacheState();
    }

    final Podcast4784_Episode.AudioCacheServiceReceiver receiver;
}
