/*
 * Forwards cache status changes for the receiver's service, first as a broadcast and then to the
 * service's listener if one is set.
 */
package com.mivorio.dev22397.app212729;

final class LoaderStatusListener implements StatusListener {
	final AudioCacheService.AudioCacheLoaderReceiver receiver;

	LoaderStatusListener(AudioCacheService.AudioCacheLoaderReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public final void onStatusChanged(String path, CacheStatus status) {
		receiver.service.broadcastStatusChange(path, status);
		if (receiver.service.listener != null) {
			receiver.service.listener.onStatusChanged(path, status);
		}
	}
}
