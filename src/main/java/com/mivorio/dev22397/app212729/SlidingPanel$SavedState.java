package com.mivorio.dev22397.app212729;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class SlidingPanel$SavedState extends View.BaseSavedState {
	int value;

	private SlidingPanel$SavedState(Parcel parcel) {
		super(parcel);
		this.value = parcel.readInt();
	}

	SlidingPanel$SavedState(Parcel parcel, byte ignored) {
		this(parcel);
	}

	@Override
	public void writeToParcel(Parcel paramParcel, int paramInt) {
		super.writeToParcel(paramParcel, paramInt);
		paramParcel.writeInt(this.value);
	}

	public static final Parcelable.Creator CREATOR = new SavedStateCreator();

}
