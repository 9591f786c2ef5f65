package com.mivorio.dev22397.app212729;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

/**
 * A {@link IconCache} implementation that keeps icon bitmaps in Picasso's {@link LruCache}.
 * Drawables that are not bitmaps are drawn into a new bitmap before they are cached.
 */
public final class LruIconCache implements IconCache {
	private final LruCache lruCache;
	private WeakReference contextRef = null;

	/**
	 * @param context The context used for the cache size and for the resources of returned drawables.
	 */
	public LruIconCache(final Context context) {
		super();
		lruCache = new LruCache(context);
		contextRef = new WeakReference(context);
	}

	@Override
	public final Drawable getIcon(final int id) {
		Bitmap bmp = lruCache.get(Integer.toString(id));
		Resources res = null;
		if (contextRef != null) {
			Context ctx = (Context)contextRef.get();
			if (ctx != null) {
				res = ctx.getResources();
			}
		}
		return (bmp != null && res != null) ? new BitmapDrawable(res, bmp) : null;
	}

	@Override
	public final void putIcon(final int id, final Drawable d) {
		Bitmap bmp = null;
		if (d instanceof BitmapDrawable) {
			bmp = ((BitmapDrawable)d).getBitmap();
		}
		else {
			int width = d.getIntrinsicWidth();
			if (width <= 0) {
				width = 1;
			}
			int height = d.getIntrinsicHeight();
			if (height <= 0) {
				height = 1;
			}
			bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			final Canvas canvas = new Canvas(bmp);
			d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			d.draw(canvas);
		}
		if (bmp != null) {
			lruCache.set(Integer.toString(id), bmp);
		}
	}

	@Override
	public final boolean hasIcon(final int id) {
		return lruCache.get(Integer.toString(id)) != null;
	}
}
