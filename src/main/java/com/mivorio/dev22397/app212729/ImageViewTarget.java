package com.mivorio.dev22397.app212729;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

/**
 * Target to set the image of an image view if its tag is the
 * same as the provided one.
 */
public final class ImageViewTarget implements DrawableCallback {
	private final SoftReference viewRef;
	private final int tagValue;

	/**
	 * Constructs an image view target
	 * @param view the image view to set the drawable on
	 * @param tagValue the value the view's tag must have to set the drawable on it
	 */
	public ImageViewTarget(final ImageView view, final int tagValue) {
		viewRef = new SoftReference(view);
		this.tagValue = tagValue;
	}

	@Override
	public final void onDrawableLoaded(final Drawable d) {
		ImageView view = (ImageView)viewRef.get();
		if (view != null) {
			final Object oTag = view.getTag();
			if (oTag != null && (oTag instanceof Integer)) {
				if (((Integer)oTag).intValue() == tagValue) {
					view.setTag(null);
					view.setImageDrawable(d);
				}
			}
		}
	}
}
