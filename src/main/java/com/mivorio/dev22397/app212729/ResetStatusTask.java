package com.mivorio.dev22397.app212729;

/**
 * Posted after the episode's "deleted" notice: shows its status again, playing or paused while the player is on the
 * episode, else its cache status.
 */
final class ResetStatusTask implements Runnable {

    ResetStatusTask(final Podcast4786_Episode.AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        final Podcast4786_Episode episode = receiver.episode;
        if (episode.isCurrentEpisode() && episode.audioPlayer.isPlaying()) {
            episode.setItemStatus(CacheStatus.PLAYING);
        } else if (episode.isCurrentEpisode() && episode.audioPlayer.isPaused()) {
            episode.setItemStatus(CacheStatus.PAUSED);
        } else if (episode.cacheService != null) {
            episode.setItemStatus(episode.cacheService.getStatus(episode.getMp3Url()));
        }
        episode.updateButtons();
    }

    final Podcast4786_Episode.AudioCacheServiceReceiver receiver;
}
