/*
 * Worker Runnable that drains the loader's pending request queue. Each request is answered from
 * the icon cache when possible. Otherwise the drawable at the requested index of a TypedArray is
 * loaded, cached and posted back through the loader's handler.
 */
package com.mivorio.dev22397.app212729;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

final class DrawableLoaderTask implements Runnable {

	final DrawableLoader loader;

	private DrawableLoaderTask(DrawableLoader loader) {
		this.loader = loader;
	}

	DrawableLoaderTask(DrawableLoader loader, byte marker) {
		this(loader);
	}

	@Override
	public final void run() {
		synchronized (this) {
			// Requests are taken from the front until the list is empty, so they are served in the
			// order they were queued.
			while (loader.pendingRequests.size() > 0) {
				LoadRequest request = loader.pendingRequests.remove(0);
				if (request != null) {
					if (loader.cache.hasIcon(request.resourceId) && loader.cache.getIcon(request.resourceId) != null) {
						loader.handler.post(new CachedDrawableNotifier(this, request));
						continue;
					}

					Context context = (loader.contextRef != null ? loader.contextRef.get() : null);

					TypedArray array = (loader.arrayRef != null ? loader.arrayRef.get() : null);
					// When the array is not held, it is reloaded from the context's resources
					// before use.
					if (array == null && context != null) {
						loader.loadArray(context.getResources());
						array = (loader.arrayRef != null ? loader.arrayRef.get() : null);
					}

					// A request gets no callback if the context or array is unavailable, or if its
					// index is negative, not below the bound checked here, or past the array's
					// length.
					if (context != null && array != null && request != null &&
								request.resourceId >= 0 && request.resourceId < 0x00ffffff &&
								request.resourceId < array.length()) {
						try {
							Drawable drawable = array.getDrawable(request.resourceId);
							if (drawable != null) {
								// Caching before posting lets a later request for the same index
								// take the cached path.
								loader.cache.putIcon(request.resourceId, drawable);
								loader.handler.post(new LoadedDrawableNotifier(this, request, drawable));
							}
						} catch (Resources.NotFoundException e) {
						}
					}
				}
			}
		}
	}
}
