/*
 * Handles a resolved stream URL. It updates the current item when the URL changed, then schedules
 * the next resolve with a delay chosen by network type, and stops once a retry limit is reached.
 */
package com.mivorio.dev22397.app212729;

final class MetadataResolveHandler implements MetadataListener {

	final AudioService service;

	MetadataResolveHandler(AudioService service) {
		this.service = service;
	}

	@Override
	public final void onMetadataResolved(String newUrl, String nextUrl) {
		boolean wifi = ConnectivityUtil.isWifi(service);
		long delay = wifi ? AudioService.WIFI_MIN_DELAY_MS : AudioService.MOBILE_MIN_DELAY_MS;
		// Raises the minimum delay to at least 10 seconds, so a configured 5000 ms becomes 10000.
		if (delay < 10000) {
			delay = 10000;
		}
		// A null or empty value, or "unspecified" in any case, means no current URL, and nextUrl
		// is used instead if it is valid.
		if (newUrl == null || "".equals(newUrl) || "unspecified".equalsIgnoreCase(newUrl)) {
			if (nextUrl != null && !"".equals(nextUrl) && !"unspecified".equalsIgnoreCase(nextUrl)) {
				if (service.currentItem == null || !nextUrl.equals(service.currentItem.getUri())) {
					AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
					builder.url = nextUrl;
					service.currentItem = builder.build();
					service.setCachedPath(service.getCachedPath());
					service.updateNotification();
				}
			}
			// Only this branch counts a retry. It swaps in the retry delay capped at 60 seconds,
			// so 90000 becomes 60000.
			service.retryCount++;
			delay = wifi ? AudioService.WIFI_RETRY_DELAY_MS : AudioService.MOBILE_RETRY_DELAY_MS;
			if (delay > 60000) {
				delay = 60000;
			}
		} else {
			if (service.currentItem == null || !newUrl.equals(service.currentItem.getUri())) {
				AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
				builder.url = newUrl;
				service.currentItem = builder.build();
				service.setCachedPath(service.getCachedPath());
				service.updateNotification();
			}
			AudioService.notifyMetadataReady(service);
		}
		service.cancelTimeout();
		int maxSteps = wifi ? AudioService.WIFI_MAX_RETRIES : AudioService.MOBILE_MAX_RETRIES;
		// Resolving stops once retryCount reaches the network's limit; a resolved URL does not add
		// to the count.
		if (service.retryCount < maxSteps) {
			service.scheduleMetadataResolve(service.currentItem.getMediaId(), delay);
		}
		AudioService.finishMetadataResolve(service);
	}
}
