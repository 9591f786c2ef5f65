/*
 * Decides from stream info whether playback can begin. Missing info or an earlier error shows the
 * generic file error, and an offline stream shows the offline message.
 */
package com.mivorio.dev22397.app212729;

final class StreamOfflineHandler implements StreamInfoListener {

	final AudioService service;

	StreamOfflineHandler(AudioService service) {
		this.service = service;
	}

	@Override
	public final void onStreamInfo(StreamInfo info) {
		if (info == null || info == StreamInfo.empty()) {
			AudioService.showError(service, service.getString(R.string.error_accessing_audio_file));
		} else if (!info.isOnline()) {
			AudioService.showError(service, service.getString(R.string.shoutcast_stream_offline));
		} else if (!service.errorOccurred) {
			service.handler.postDelayed(service.playbackUpdateTask, 100);
			service.progressTimer.start();

			service.state = PlaybackState.Stopped;
			service.streamTitle = info.getStreamName();
			AudioService.onStreamReady(service);

		} else {
			AudioService.showError(service, service.getString(R.string.error_accessing_audio_file));
		}
	}
}
