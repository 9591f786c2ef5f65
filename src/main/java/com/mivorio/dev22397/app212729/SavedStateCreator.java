package com.mivorio.dev22397.app212729;

import android.os.Parcel;
import android.os.Parcelable;

/** Creates the sliding panel's saved state from a parcel. */
final class SavedStateCreator implements Parcelable.Creator<SlidingPanel.SavedState> {

	public SlidingPanel.SavedState createFromParcel(final Parcel parcel) {
		return new SlidingPanel.SavedState(parcel, (byte) 0);
	}

	public SlidingPanel.SavedState[] newArray(final int size) {
		return new SlidingPanel.SavedState[size];
	}
}
