/*
 * Keeps three maps keyed by URL: a CacheItem (status, size and downloading flag), a file path and
 * a saved play position. Lookups of an unknown URL return defaults: an empty path, -1 for size and
 * position, and CacheItem.empty(). CacheItems are never changed in place: edit copies the current
 * one into a builder, and the newly built item replaces it. Status changes are reported to the
 * single listener, and the whole index can be written to and read back from a Parcel.
 */
package com.mivorio.dev22397.app212729;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.URLUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The audio cache index: per URL its CacheItem, its file path and its saved play position.
 */
public final class AudioCacheMap implements CacheStore, Parcelable {

	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new AudioCacheMapCreator();

	static final AudioCacheMap EMPTY = new AudioCacheMap();

	final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
	final HashMap<String, String> paths = new HashMap<String, String>();
	final HashMap<String, Integer> savedPositions = new HashMap<String, Integer>();
	String directory;
	StatusListener listener;

	public AudioCacheMap() {
		directory = new File(Environment.getExternalStorageDirectory(),
				"Android/data/com.mivorio.dev22397.app212729/cache/audio").getAbsolutePath();
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them: directory, item count, then key
	 * and item pairs, then paths and savedPositions. A change on one side needs the same change on
	 * the other.
	 */
	AudioCacheMap(Parcel parcel, byte unused) {
		directory = parcel.readString();
		for (int count = parcel.readInt(); count > 0; count--) {
			items.put(parcel.readString(), CacheItem.CREATOR.createFromParcel(parcel));
		}
		parcel.readMap(paths, null);
		parcel.readMap(savedPositions, null);
	}

	/** Target file of the URL in the cache directory. */
	@Override
	public final String getTargetPath(String url) {
		// The file name comes from the URL alone, so a URL ending in "/ep1.mp3" maps to directory
		// + "/ep1.mp3", and two URLs with the same last segment share one file.
		return directory + "/" + URLUtil.guessFileName(url, null, null);
	}

	@Override
	public final String getUrl(String key) {
		return key;
	}

	@Override
	public final String getPath(String url) {
		String path = paths.get(url);
		return path != null ? path : "";
	}

	@Override
	public final CacheStatus getStatus(String url) {
		return getItem(url).status;
	}

	@Override
	public final int getSize(String url) {
		CacheItem item = items.get(url);
		return item != null ? item.size : -1;
	}

	@Override
	public final boolean isDownloading(String url) {
		return getItem(url).downloading;
	}

	@Override
	public final boolean isCached(String url) {
		String path = getPath(url);
		// All three checks must pass: the item is complete, a path is recorded, and the file still
		// exists. A file deleted from disk makes this false even while the stored status still
		// says complete.
		return getItem(url).isComplete() && path.length() > 0 && new File(path).exists();
	}

	@Override
	public final void setPath(String url, String filePath) {
		paths.put(url, filePath);
	}

	@Override
	public final void setSavedPosition(String url, int position) {
		savedPositions.put(url, position);
	}

	/** The position stored by setSavedPosition, or -1 if none. */
	final int getSavedPosition(String url) {
		Integer position = savedPositions.get(url);
		return position != null ? position : -1;
	}

	@Override
	public final void setStatus(String url, CacheStatus status) {
		// Keeps the stored size; for an unknown URL the size comes from CacheItem.empty().
		setStatusAndSize(url, getItem(url).size, status);
	}

	@Override
	public final void setStatusAndSize(String url, int size, CacheStatus status) {
		CacheItemBuilder builder = edit(url);
		builder.size = size;
		builder.status = status;
		items.put(url, builder.build());
		// The listener runs after the new item is stored, so a getStatus call made from the
		// listener already returns the new status.
		if (listener != null) {
			listener.onStatusChanged(url, status);
		}
	}

	@Override
	public final CacheItem getItem(String url) {
		CacheItem item = items.get(url);
		return item != null ? item : CacheItem.empty();
	}

	@Override
	public final String getCacheDirectory() {
		return directory;
	}

	@Override
	public final void setDownloading(String url, boolean flag) {
		CacheItemBuilder builder = edit(url);
		builder.downloading = flag;
		items.put(url, builder.build());
	}

	/** Replaces the listener; null clears it. */
	@Override
	public final void addListener(StatusListener listener) {
		this.listener = listener;
	}

	/**
	 * Copies the stored item, or the empty one, and sets its url, so an item first created here
	 * carries its key.
	 */
	private CacheItemBuilder edit(String url) {
		CacheItemBuilder builder = new CacheItemBuilder(getItem(url));
		builder.url = url;
		return builder;
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public final void writeToParcel(Parcel dest, int flags) {
		dest.writeString(directory);
		// The count is written first so the reading constructor knows how many key and item pairs
		// follow.
		dest.writeInt(items.size());
		for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
			dest.writeString(entry.getKey());
			entry.getValue().writeToParcel(dest, flags);
		}
		dest.writeMap(paths);
		dest.writeMap(savedPositions);
	}
}
