package com.mivorio.dev22397.app212729;

import android.app.ListActivity;
import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlaylistLoader extends AsyncTask {
    final ListActivity podcast;
    final Playlist playlist;
    final AudioService audioService;
    final AudioCacheService audioCacheService;

    public PlaylistLoader(final Podcast4784 podcast) {
        this(podcast, podcast.playlist, podcast.audioService, podcast.audioCacheService);
    }

    PlaylistLoader(final Podcast4786 podcast) {
        this(podcast, podcast.playlist, podcast.audioService, podcast.audioCacheService);
    }

    private PlaylistLoader(final ListActivity podcast, final Playlist playlist, final AudioService audioService,
            final AudioCacheService audioCacheService) {
        this.podcast = podcast;
        this.playlist = playlist;
        this.audioService = audioService;
        this.audioCacheService = audioCacheService;
    }

    // Each screen's test of whether the track's file is in the cache
    private boolean isTrackCached(final String uri) {
        return podcast instanceof Podcast4784 ? ((Podcast4784) podcast).isTrackCached(uri)
                : Podcast4786.isTrackCached((Podcast4786) podcast, uri);
    }

    @Override
    protected final Object doInBackground(final Object[] params) {
        boolean refreshNeeded = false;

        // If we don't have a playlist or cache service, no action is needed.
        if (playlist == null ||
                audioCacheService == null) {

            refreshNeeded = false;

        } else {
            final boolean isWifi = ConnectivityUtil.isWifi(podcast);
            final boolean isOnline = ConnectivityUtil.isAvailable();

            // Is there an active connection for playback?
            if (audioService != null) {
                // Is the playlist playing?
                final boolean isPlaying =
                        playlist.isSamePlaylist(audioService.getPlaylist());

                // Undefined item if no match.
                AudioItem currentItem =
                        (isPlaying ?
                                audioService.getCurrentItem() :
                                AudioItem.empty());

                // Check each item to see if it is cached and update the
                // cache status.
                final int numberOfTracks = playlist.size();
                for (int j = 0; j < numberOfTracks && !isCancelled(); ++j) {
                    final AudioItem thisItem = playlist.getItem(j);

                    if (thisItem != null) {
                        final String trackId = thisItem.getUri();
                        final boolean sameAsCurrent =
                                AudioItem.isSameItem(thisItem, currentItem);

                        if (audioCacheService.isCached(trackId)) {
                            final CacheItem cacheItem =
                                    audioCacheService.getItem(trackId);

                            // Clear the download flag unless we're on Wi-Fi
                            // and the item should be downloaded.
                            if (cacheItem.isComplete() && !(isWifi &&
                                    isTrackCached(trackId))) {
                                audioCacheService.setDownloading(trackId, false);
                                refreshNeeded = true;
                            }

                            // Update the status.
                            final CacheStatus status = cacheItem.getStatus();

                            // If currently queued but we're online at
                            // this point and the item needs downloading.
                            if (isOnline && status == CacheStatus.QUEUED) {
                                if (thisItem.needsDownload() &&
                                        !thisItem.getMetadata().isEmpty()) {
                                    audioCacheService.downloadAudio(thisItem.getUri(), false,
                                            false);
                                }

                            } else if (status == CacheStatus.PLAYING ||
                                    status == CacheStatus.STREAMING) {
                                // If the item is playing but the current item isn't the
                                // same as this item, then set the item to STOPPED.
                                if (!isPlaying || !sameAsCurrent) {
                                    audioCacheService.setStatus(trackId,
                                            CacheStatus.STOPPED);
                                    refreshNeeded = true;
                                }
                            }
                        }

                        // If this item is the same as the one playing, then we want to
                        // check whether to update the cache status.
                        if (isPlaying && sameAsCurrent) {
                            if (audioService.isPlaying()) {
                                if (audioService.isStreaming()) {
                                    audioCacheService.setStatus(trackId,
                                            CacheStatus.STREAMING);
                                    refreshNeeded = true;

                                } else {
                                    audioCacheService.setStatus(trackId,
                                            CacheStatus.PLAYING);
                                    refreshNeeded = true;
                                }

                            } else if (audioService.isPaused()) {
                                audioCacheService.setStatus(trackId,
                                        CacheStatus.PAUSED);
                                refreshNeeded = true;
                            }
                        }
                    }
                }

            } else {
                // No connection, so we won't mess with the cache status but we
                // will check to see if we have any reason to clear a download.
                final int numberOfTracks = playlist.size();

                // Check each item to see if it needs to be cancelled.
                for (int j = 0; j < numberOfTracks && !isCancelled(); ++j) {
                    final AudioItem thisItem = playlist.getItem(j);

                    if (thisItem != null) {
                        final String trackId = thisItem.getUri();

                        if (audioCacheService.isCached(trackId)) {
                            final CacheItem cacheItem =
                                    audioCacheService.getItem(trackId);

                            // Clear the download flag unless we're on Wi-Fi
                            // and the item should be downloaded.
                            if (cacheItem.isComplete() &&
                                    !(isWifi &&
                                            isTrackCached(trackId))) {
                                audioCacheService.setDownloading(trackId, false);
                                refreshNeeded = true;
                            }
                        }
                    }
                }
            }
        }

        return new Boolean(refreshNeeded);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(final Object result) {
        final boolean refresh = ((Boolean) result).booleanValue();

        if ( !isCancelled() && refresh) {
            // Update the list.
            final BaseAdapter adapter =
                    (BaseAdapter) podcast.getListAdapter();

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
