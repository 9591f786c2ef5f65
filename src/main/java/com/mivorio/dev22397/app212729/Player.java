/*
 * Wraps one MediaPlayer for AudioService. Completion and error callbacks go straight to the
 * service, but preparation passes through this class so it can set prepared before calling the
 * service's onPrepared. The prepared flag gates position, playing state and seeking. prepareAsync,
 * stop, reset and release all clear it, so a new preparation must finish before those report real
 * values again.
 */
package com.mivorio.dev22397.app212729;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.PowerManager;

/**
 * The player service's MediaPlayer. It knows which commands its state and source allow: no seeking before it is
 * prepared, nor in a live stream.
 */
final class Player implements MediaPlayer.OnPreparedListener {

	final AudioService service;
	final MediaPlayer mediaPlayer;
	boolean prepared;
	boolean liveStream;

	Player(AudioService service) {
		this.service = service;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// A partial wake lock keeps the CPU running during playback while the screen is off.
		mediaPlayer.setWakeMode(service.getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(service);
		mediaPlayer.setOnErrorListener(service);
	}

	final boolean supports(PlayerCommand command) {
		// SEEK_TO is the only command, and it is allowed once prepared and not live; for example,
		// a prepared live stream returns false.
		return command == PlayerCommand.SEEK_TO && prepared && !liveStream;
	}

	final void prepareAsync() {
		prepared = false;
		mediaPlayer.prepareAsync();
	}

	@Override
	public final void onPrepared(MediaPlayer mp) {
		prepared = true;
		service.onPrepared(mp);
	}

	final boolean isPlaying() {
		return prepared && mediaPlayer.isPlaying();
	}

	final int getCurrentPosition() {
		// Returns -1 while unprepared, so callers can tell that no position is known.
		return prepared ? mediaPlayer.getCurrentPosition() : -1;
	}

	final void setVolume(float volume) {
		mediaPlayer.setVolume(volume, volume);
	}

	final void start() {
		mediaPlayer.start();
	}

	final void pause() {
		if (isPlaying()) {
			mediaPlayer.pause();
		}
	}

	final void seekTo(int ms) {
		mediaPlayer.seekTo(ms);
	}

	/** Stops playing, or preparing. */
	final void stop() {
		// stop is only valid after preparation; before that, reset abandons a prepareAsync still
		// in progress.
		if (prepared) {
			mediaPlayer.stop();
		} else {
			mediaPlayer.reset();
		}
		prepared = false;
	}

	final void reset() {
		prepared = false;
		mediaPlayer.reset();
	}

	final void release() {
		prepared = false;
		mediaPlayer.release();
	}
}
