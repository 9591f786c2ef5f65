/*
 * Holds an icon TypedArray obtained from resources behind a weak reference, together with an icon
 * cache, a handler bound to the constructing thread's looper, a pending request list and a worker
 * thread wrapping the loader task. loadArray replaces the held array after recycling the previous
 * one.
 */
package com.mivorio.dev22397.app212729;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class DrawableLoader {
	final IconCache cache;
	final Handler handler = new Handler();
	final ArrayList<LoadRequest> pendingRequests;
	final DrawableLoaderTask loaderTask = new DrawableLoaderTask(this, (byte) 0);
	WeakReference<TypedArray> arrayRef = null;
	WeakReference<Context> contextRef = null;
	private int iconArrayId = 0;

	Thread thread = new Thread(loaderTask);

	/**
	 * The context is kept only weakly; if getResources returns null, arrayRef stays null and
	 * recycleIcons does nothing until loadArray succeeds.
	 */
	DrawableLoader(final IconCache iconCache, final Context context) {
		super();
		this.cache = iconCache;
		pendingRequests = new ArrayList<LoadRequest>();
		iconArrayId = R.array.activity_000_icons;
		contextRef = new WeakReference<Context>(context);
		final Resources res = context.getResources();
		if (res != null) {
			arrayRef = new WeakReference<TypedArray>(res.obtainTypedArray(R.array.activity_000_icons));
		}
	}

	public final void recycleIcons() {
		if (arrayRef != null) {
			TypedArray icons = arrayRef.get();
			if (icons != null) {
				icons.recycle();
			}
		}
	}

	/**
	 * Recycling comes first so the earlier array is released before the stored id is obtained
	 * again; with null resources, arrayRef keeps its old reference.
	 */
	public final void loadArray(final Resources res) {
		recycleIcons();
		if (res != null) {
			arrayRef = new WeakReference<TypedArray>(res.obtainTypedArray(iconArrayId));
		}
	}
}
