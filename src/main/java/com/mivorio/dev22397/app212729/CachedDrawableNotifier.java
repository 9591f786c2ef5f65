/*
 * Runnable that delivers an already cached drawable to a load request's callback, reading the
 * cache when it runs rather than when it is posted.
 */
package com.mivorio.dev22397.app212729;

import android.graphics.drawable.Drawable;

final class CachedDrawableNotifier implements Runnable {
	final DrawableLoaderTask task;
	final LoadRequest request;

	CachedDrawableNotifier(DrawableLoaderTask task, LoadRequest request) {
		this.task = task;
		this.request = request;
	}

	@Override
	public final void run() {
		// Nothing is delivered if the request has no callback or the cache no longer holds the
		// icon.
		if (request.callback != null) {
			Drawable drawable = task.loader.cache.getIcon(request.resourceId);
			if (drawable != null) {
				request.callback.onDrawableLoaded(drawable);
			}
		}
	}
}
