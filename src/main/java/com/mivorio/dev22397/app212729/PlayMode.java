package com.mivorio.dev22397.app212729;

/**
 * How an episode that is not cached yet is played: streamed from its URL, or downloaded first.
 */
enum PlayMode {
	STREAM,
	DOWNLOAD
}
