/*
 * Parcelable factory for CacheItem: createFromParcel delegates to the parcel constructor, and
 * newArray returns an array of nulls.
 */
package com.mivorio.dev22397.app212729;

import android.os.Parcel;
import android.os.Parcelable;

final class CacheItemCreator implements Parcelable.Creator<CacheItem> {

	@Override
	public final CacheItem createFromParcel(Parcel parcel) {
		return new CacheItem(parcel, (byte) 0);
	}

	@Override
	public final CacheItem[] newArray(int size) {
		return new CacheItem[size];
	}
}
