/*
 * Handles the result of deleting the file for one cache key.
 */
package com.mivorio.dev22397.app212729;

final class DeleteResultListener implements DeleteCallback {

	final AudioCacheService service;
	final String key;
	final String path;

	DeleteResultListener(AudioCacheService service, String key, String path) {
		this.service = service;
		this.key = key;
		this.path = path;
	}

	@Override
	public final void onDeleteResult(boolean success) {
		// On success the entry is reset to READY and not downloading before the deletion is
		// broadcast. On failure only an error naming the path is broadcast, and cache state is
		// left unchanged.
		if (success) {
			service.cache.setDownloading(key, false);
			service.cache.setStatus(key, CacheStatus.READY);
			service.broadcastDeleted(key, path);
		} else {
			service.broadcastErrorMessage(key, service.getString(R.string.unable_to_delete_file, path));
		}
	}
}
