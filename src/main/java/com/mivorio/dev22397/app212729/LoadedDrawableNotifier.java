/*
 * Runnable that the worker posts to hand a freshly loaded drawable to the request's callback;
 * without a callback it does nothing.
 */
package com.mivorio.dev22397.app212729;

import android.graphics.drawable.Drawable;

final class LoadedDrawableNotifier implements Runnable {
	final DrawableLoaderTask task;
	final LoadRequest request;
	final Drawable drawable;

	LoadedDrawableNotifier(DrawableLoaderTask task, LoadRequest request, Drawable drawable) {
		this.task = task;
		this.request = request;
		this.drawable = drawable;
	}

	@Override
	public final void run() {
		if (request.callback != null) {
			request.callback.onDrawableLoaded(drawable);
		}
	}
}
