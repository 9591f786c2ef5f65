/*
 * Parcelable record of one URL's cache state. It is built by CacheItemBuilder or read back from a
 * Parcel in the order writeToParcel uses: size, status name, downloading as an int, then url.
 */
package com.mivorio.dev22397.app212729;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Cache state of one URL: size, status and whether it is to be downloaded.
 */
public final class CacheItem implements Parcelable {

	public static final Parcelable.Creator<CacheItem> CREATOR = new CacheItemCreator();

	private static final CacheItem EMPTY = new CacheItemBuilder().build();

	int size;
	CacheStatus status;
	boolean downloading;
	String url;

	CacheItem(CacheItemBuilder builder, byte unused) {
		this.size = builder.size;
		// A builder without a status yields NONE, so status is non-null after this constructor and
		// writeToParcel's status.name() can run.
		this.status = builder.status != null ? builder.status : CacheStatus.NONE;
		this.downloading = builder.downloading;
		this.url = builder.url;
	}

	CacheItem(Parcel parcel, byte unused) {
		this.size = parcel.readInt();
		// The status travels by enum name, so renaming a CacheStatus constant makes parcels
		// written under the old name fail in valueOf.
		this.status = CacheStatus.valueOf(parcel.readString());
		this.downloading = parcel.readInt() != 0;
		this.url = parcel.readString();
	}

	public static CacheItem empty() {
		return EMPTY;
	}

	public final CacheStatus getStatus() {
		return status;
	}

	/**
	 * True once the download has finished and the file stands in the cache.
	 */
	public final boolean isComplete() {
		// Any status outside these five counts as complete: here DOWNLOADED, READY, PLAYING,
		// PAUSED, STOPPED and STREAMING. A constant added to CacheStatus later counts as complete
		// unless it is listed here too.
		return status != CacheStatus.NONE && status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING
				&& status != CacheStatus.CANCELLED && status != CacheStatus.ERROR;
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public final void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(size);
		dest.writeString(status.name());
		dest.writeInt(downloading ? 1 : 0);
		dest.writeString(url);
	}
}
