package com.mivorio.dev22397.app212729;

enum AudioFocusState {
	NoFocusNoDuck,	// we don't have audio focus, and can't duck
	NoFocusCanDuck,	// we don't have focus, but can play at a low volume ("ducking")
	Focused			// we have full audio focus
}
