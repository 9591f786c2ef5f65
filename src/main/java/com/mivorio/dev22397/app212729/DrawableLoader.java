package com.mivorio.dev22397.app212729;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class DrawableLoader {
	final IconCache iconCache;
	final Handler handler = new Handler();
	final ArrayList loadedIcons;
	final DrawableLoaderTask loaderTask = new DrawableLoaderTask(this, (byte) 0);
	WeakReference iconsRef = null;
	WeakReference contextRef = null;
	private int iconArrayId = 0;

	Thread thread = new Thread(loaderTask);

	DrawableLoader(final IconCache iconCache, final Context context) {
		super();
		this.iconCache = iconCache;
		loadedIcons = new ArrayList();
		iconArrayId = R.array.activity_000_icons;
		contextRef = new WeakReference(context);
		final Resources res = context.getResources();
		if (res != null) {
			iconsRef = new WeakReference(res.obtainTypedArray(R.array.activity_000_icons));
		}
	}

	public final void recycleIcons() {
		if (iconsRef != null) {
			TypedArray icons = (TypedArray)iconsRef.get();
			if (icons != null) {
				icons.recycle();
			}
		}
	}

	public final void reloadIcons(final Resources res) {
		recycleIcons();
		if (res != null) {
			iconsRef = new WeakReference(res.obtainTypedArray(iconArrayId));
		}
	}
}
