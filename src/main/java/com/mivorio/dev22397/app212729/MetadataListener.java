package com.mivorio.dev22397.app212729;

/**
 * Receives the stream addresses MetadataResolveTask read from a playlist link: the first and the next entry, each ""
 * when there is none.
 */
public interface MetadataListener {
	void onMetadataResolved(String newUrl, String nextUrl);
}
