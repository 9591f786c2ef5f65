/*
 * Contract for a cache keyed by path string: for each path it reads and sets the URL, local file
 * path, status, size, saved position and downloading flag, and it also gives the cache directory
 * and registers status listeners.
 */
package com.mivorio.dev22397.app212729;

public interface CacheStore {

	String getTargetPath(String path);
	String getUrl(String path);
	String getPath(String path);
	CacheStatus getStatus(String path);
	int getSize(String path);
	boolean isDownloading(String path);
	boolean isCached(String path);
	void setPath(String path, String filePath);
	void setSavedPosition(String path, int position);
	void setStatus(String path, CacheStatus status);
	void setStatusAndSize(String path, int size, CacheStatus status);
	CacheItem getItem(String path);
	String getCacheDirectory();
	void setDownloading(String path, boolean flag);
	void addListener(StatusListener listener);
}
