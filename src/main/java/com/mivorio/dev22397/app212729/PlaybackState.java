package com.mivorio.dev22397.app212729;

enum PlaybackState {
	Stopped,	// playback is stopped
	Preparing,  // playback starting
	Playing,	// currently playing
	Paused 		// media player paused
}
