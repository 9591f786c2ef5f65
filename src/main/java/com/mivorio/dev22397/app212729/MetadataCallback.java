package com.mivorio.dev22397.app212729;

/** Receives the tags MetadataLoadTask or UrlInfoTask read; TrackMetadata.empty() when none could be read. */
public interface MetadataCallback {
	void onMetadataLoaded(TrackMetadata metadata);
}
