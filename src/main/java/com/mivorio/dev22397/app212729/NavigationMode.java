package com.mivorio.dev22397.app212729;

/**
 * Who moves through a playlist: the user (next/previous) or the player at the end of a track.
 */
enum NavigationMode {
	MANUAL,
	/**
	 * Only in this mode does repeating one track keep the current track when next is called.
	 */
	AUTOMATIC
}
