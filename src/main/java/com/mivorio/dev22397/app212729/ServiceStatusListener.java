/*
 * Passes each cache status change first to AudioCacheService's broadcast, then to its listener if
 * one is set.
 */
package com.mivorio.dev22397.app212729;

final class ServiceStatusListener implements StatusListener {

	final AudioCacheService service;

	ServiceStatusListener(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public final void onStatusChanged(String path, CacheStatus status) {
		service.broadcastStatusChange(path, status);
		if (service.listener != null) {
			service.listener.onStatusChanged(path, status);
		}
	}
}
