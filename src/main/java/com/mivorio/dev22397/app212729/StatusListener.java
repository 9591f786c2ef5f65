/*
 * Callback that receives the new cache status for a path.
 */
package com.mivorio.dev22397.app212729;

public interface StatusListener {

	void onStatusChanged(String path, CacheStatus status);
}
