package com.mivorio.dev22397.app212729;

import android.graphics.drawable.Drawable;

// Cache of drawables keyed by icon id.
public interface IconCache {
	public Drawable getIcon(final int id);

	public void putIcon(final int id, final Drawable drawable);

	/**
	 * Keys are the same int ids used by getIcon and putIcon.
	 */
	public boolean hasIcon(final int id);
}
