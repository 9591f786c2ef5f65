package com.mivorio.dev22397.app212729;

/**
 * The way a banner added to a group slides out.
 */
enum TransitionDirection {
	UP,
	DOWN
}
