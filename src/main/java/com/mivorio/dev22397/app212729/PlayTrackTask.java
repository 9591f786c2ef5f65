/*
 * Runnable that defers service.playTrack for one path so the call can be posted to a handler.
 */
package com.mivorio.dev22397.app212729;

final class PlayTrackTask implements Runnable {

	final AudioService service;
	final String path;

	PlayTrackTask(AudioService service, String path) {
		this.service = service;
		this.path = path;
	}

	@Override
	public final void run() {
		service.playTrack(path);
	}
}
