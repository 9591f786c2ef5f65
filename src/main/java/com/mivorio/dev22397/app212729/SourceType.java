package com.mivorio.dev22397.app212729;

/**
 * Where an audio item plays from: a remote file, an asset, a file on the device or a live stream; in a podcast's
 * track arrays also a feed, whose items become the episodes.
 */
enum SourceType {
	URI,
	ASSET,
	LOCAL_FILE,
	LIVE_STREAM,
	FEED;

	final boolean isLiveStream() {
		return this == LIVE_STREAM;
	}
}
