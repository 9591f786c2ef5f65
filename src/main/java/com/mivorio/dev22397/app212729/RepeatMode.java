package com.mivorio.dev22397.app212729;

/**
 * What follows at the end of a track: nothing more, the same track, or the next with a wrap to the first.
 */
enum RepeatMode {
	/**
	 * Reordering these constants changes ordinal() and values() for any code using them.
	 */
	OFF,
	ONE_TRACK,
	ALL_TRACKS
}
