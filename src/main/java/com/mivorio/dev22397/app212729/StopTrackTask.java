/*
 * Runnable that defers service.stopTrack for one path until a handler runs it.
 */
package com.mivorio.dev22397.app212729;

final class StopTrackTask implements Runnable {

	final AudioService service;
	final String path;

	StopTrackTask(AudioService service, String path) {
		this.service = service;
		this.path = path;
	}

	@Override
	public final void run() {
		service.stopTrack(path);
	}
}
