/*
 * Parcelable factory for AudioCacheMap: createFromParcel delegates to the parcel constructor, and
 * newArray returns an array of nulls of the requested size.
 */
package com.mivorio.dev22397.app212729;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioCacheMapCreator implements Parcelable.Creator<AudioCacheMap> {

	@Override
	public final AudioCacheMap createFromParcel(Parcel parcel) {
		return new AudioCacheMap(parcel, (byte) 0);
	}

	@Override
	public final AudioCacheMap[] newArray(int size) {
		return new AudioCacheMap[size];
	}
}
