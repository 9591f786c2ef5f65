/*
 * Runnable that calls the service's updatePlayback when run, for posting to a handler.
 */
package com.mivorio.dev22397.app212729;

final class PlaybackUpdateTask implements Runnable {

	final AudioService service;

	PlaybackUpdateTask(AudioService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		service.updatePlayback();
	}
}
