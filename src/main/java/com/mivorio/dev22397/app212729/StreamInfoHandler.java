/*
 * Applies polled stream info. It updates the current item and title, broadcasts now playing and
 * schedules the next poll, or stops the fallback track when no usable info arrives.
 */
package com.mivorio.dev22397.app212729;

final class StreamInfoHandler implements StreamInfoListener {

	final AudioService service;

	StreamInfoHandler(AudioService service) {
		this.service = service;
	}

	@Override
	public final void onStreamInfo(StreamInfo info) {
		// Pending loads are cleared first, whichever branch follows.
		service.clearPendingLoads();
		if (info == null || info == StreamInfo.empty()) {
			if (service.fallback != null) {
				service.stopTrack(service.fallback.getPath());
			}
			return;
		}
		String path = info.getUrl();
		if (path != null && !"".equals(path)) {
			if (service.currentItem == null || !path.equals(service.currentItem.getUri())) {
				AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
				builder.url = path;
				service.currentItem = builder.build();
				service.setCachedPath(service.getCachedPath());
				service.updateNotification();
			}
			service.streamTitle = info.getStreamName();
			service.broadcastNowPlaying();
			// Polling continues only while a non-empty URL keeps arriving, and the delay depends
			// on whether the device is on Wi-Fi.
			long delay = ConnectivityUtil.isWifi(service) ? AudioService.WIFI_STREAM_DELAY_MS : AudioService.MOBILE_STREAM_DELAY_MS;
			service.scheduleStreamInfo(service.currentItem.getMediaId(), delay);
		} else if (service.fallback != null) {
			service.stopTrack(service.fallback.getPath());
		}
	}
}
