/*
 * Requests and abandons audio focus on the music stream through the system AudioManager, and turns
 * focus-change codes into calls on an AudioFocusListener.
 */
package com.mivorio.dev22397.app212729;

import android.content.Context;
import android.media.AudioManager;

public final class AudioFocusManager implements AudioManager.OnAudioFocusChangeListener {

	AudioManager audioManager;
	AudioFocusListener listener;

	public AudioFocusManager(Context context, AudioFocusListener listener) {
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		this.listener = listener;
	}

	public final boolean abandonFocus() {
		// True only when the system reports the abandon as granted.
		return audioManager.abandonAudioFocus(this) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}

	/**
	 * duration is passed straight through as the focus gain hint, and the result is true only if
	 * the request is granted.
	 */
	public final boolean requestFocus(int duration) {
		return audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, duration) ==
				AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}

	@Override
	public final void onAudioFocusChange(int focusChange) {
		if (listener != null) {
			// Only transient loss with ducking passes true. Permanent and plain transient loss
			// pass false, and unlisted codes such as gains other than AUDIOFOCUS_GAIN are ignored.
			switch (focusChange) {
				case AudioManager.AUDIOFOCUS_GAIN:
					listener.onFocusGained();
					break;
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
					listener.onFocusLost(true);
					break;
				case AudioManager.AUDIOFOCUS_LOSS:
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
					listener.onFocusLost(false);
					break;
			}
		}
	}
}
