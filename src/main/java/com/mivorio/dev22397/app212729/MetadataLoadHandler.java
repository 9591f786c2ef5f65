/*
 * Applies loaded track metadata to the service's current item.
 */
package com.mivorio.dev22397.app212729;

final class MetadataLoadHandler implements MetadataCallback {

	final AudioService service;

	MetadataLoadHandler(AudioService service) {
		this.service = service;
	}

	@Override
	public final void onMetadataLoaded(TrackMetadata metadata) {
		// The empty check compares identity with the shared empty instance. Only a real result
		// with a non-empty URL rebuilds the item and refreshes the cached path and notification.
		if (metadata != null && metadata != TrackMetadata.empty() && metadata.getUrl().length() > 0) {
			AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
			builder.url = metadata.getUrl();
			service.currentItem = builder.build();
			service.setCachedPath(service.getCachedPath());
			service.updateNotification();
		}
		// Runs in every case, so the load is finished even when nothing changed.
		AudioService.finishMetadataLoad(service);
	}
}
