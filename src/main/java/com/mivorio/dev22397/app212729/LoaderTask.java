package com.mivorio.dev22397.app212729;

/**
 * A metadata loader of the player service, scheduled for an item: runs it if that item still plays.
 */
final class LoaderTask implements Runnable {

	final AudioService service;
	final int kind;
	final String mediaId;

	LoaderTask(AudioService service, int kind, String mediaId) {
		this.service = service;
		this.kind = kind;
		this.mediaId = mediaId;
	}

	@Override
	public final void run() {
		if (service.currentItem != null && service.currentItem.getMediaId().equals(mediaId)) {
			service.runLoader(kind);
		}
	}
}
