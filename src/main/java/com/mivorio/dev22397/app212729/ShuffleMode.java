package com.mivorio.dev22397.app212729;

/**
 * The shuffle mode of a playlist.
 */
enum ShuffleMode {
	SEQUENTIAL,
	SHUFFLE
}
