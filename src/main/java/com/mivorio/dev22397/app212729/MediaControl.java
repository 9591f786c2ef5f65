/*
 * Minimal playback control: asks whether playback is running and starts it.
 */
package com.mivorio.dev22397.app212729;

public interface MediaControl {
	boolean isPlaying();
	void play();
}
