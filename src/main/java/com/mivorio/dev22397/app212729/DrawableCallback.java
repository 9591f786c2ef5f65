package com.mivorio.dev22397.app212729;

import android.graphics.drawable.Drawable;

/**
 * Callback to notify a drawable load.
 */
public interface DrawableCallback {
	/**
	 * Callback for when a drawable is loaded.
	 * @param d the drawable loaded.
	 */
	void onDrawableLoaded(Drawable d);
}
