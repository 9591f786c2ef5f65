package com.mivorio.dev22397.app212729;

/**
 * State of an item in the audio cache, broadcast by name with each change.
 */
public enum CacheStatus {
	NONE, QUEUED, DOWNLOADING, DOWNLOADED, READY, CANCELLED, ERROR, PLAYING, PAUSED, STOPPED, STREAMING
}
