package com.mivorio.dev22397.app212729;

/**
 * Player commands that depend on the player's state and source.
 */
enum PlayerCommand {
	SEEK_TO
}
