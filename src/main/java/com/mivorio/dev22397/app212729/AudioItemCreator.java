/*
 * Parcelable factory for AudioItem: createFromParcel delegates to the parcel constructor, and
 * newArray returns an array of nulls.
 */
package com.mivorio.dev22397.app212729;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioItemCreator implements Parcelable.Creator<AudioItem> {

	@Override
	public final AudioItem createFromParcel(Parcel parcel) {
		return new AudioItem(parcel, (byte) 0);
	}

	@Override
	public final AudioItem[] newArray(int size) {
		return new AudioItem[size];
	}
}
