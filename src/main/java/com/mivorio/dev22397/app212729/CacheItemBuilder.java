/*
 * Mutable holder for CacheItem fields that can start blank or as a copy of an item, and then
 * builds a new CacheItem.
 */
package com.mivorio.dev22397.app212729;

public final class CacheItemBuilder {

	int size;
	CacheStatus status;
	boolean downloading;
	String url;

	/**
	 * Only url is set here, so size stays 0, status null and downloading false.
	 */
	public CacheItemBuilder() {
		this.url = "";
	}

	public CacheItemBuilder(CacheItem item) {
		this.size = item.size;
		this.status = item.status;
		this.downloading = item.downloading;
		this.url = item.url;
	}

	public final CacheItem build() {
		return new CacheItem(this, (byte) 0);
	}
}
