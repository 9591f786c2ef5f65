/*
 * A LinearLayout that reads an animation duration from its XML attributes and loads a fade
 * animation when it is built. It keeps an open or closed flag. A nested saved-state type writes
 * one int to a Parcel after the base view state.
 */
package com.mivorio.dev22397.app212729;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout {

    /**
     * 300 is also the fallback given to getInt, so the value is unchanged when the layout omits
     * the attribute.
     */
    private int animationDuration = 300;
    private boolean isOpen = false;
    private Animation fadeAnimation = null;
	/**
	 * The listener is built with a reference to this panel.
	 */
	Animation.AnimationListener animationListener = new PanelAnimationListener(this); 
    
    public SlidingPanel(Context context, AttributeSet atts) {
        super(context, atts);
        TypedArray a = context.obtainStyledAttributes(atts, R.styleable.SlidingPanel, 0,0);
        animationDuration = a.getInt(R.styleable.SlidingPanel_animationDuration, 300); 
        // The value must be read before recycle returns the TypedArray to the framework.
        a.recycle();

        fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade); 
    }

	static class SavedState extends View.BaseSavedState {
		int value;

		private SavedState(Parcel parcel) {
			super(parcel);
			// Fields are read in the order writeToParcel writes them: first the base state, then
			// value.
			this.value = parcel.readInt();
		}

		/**
		 * The byte argument is ignored. It only gives this package-visible constructor a different
		 * signature from the private one.
		 */
		SavedState(Parcel parcel, byte ignored) {
			this(parcel);
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(this.value);
		}

		/**
		 * Android uses CREATOR to rebuild SavedState from a Parcel.
		 */
		public static final Parcelable.Creator CREATOR = new SavedStateCreator();

	}
}
