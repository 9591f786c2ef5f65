package com.mivorio.dev22397.app212729;

/**
 * What sets off a playlist's expansion: the user.
 */
enum PlaylistTrigger {
	MANUAL
}
