package com.mivorio.dev22397.app212729;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

/**
 * Starts an animation on a view, unless the view has been collected or is gone.
 */
final class BannerAnimationStarter implements Runnable {
    /**
     * Weak, so a pending start never keeps a detached view alive.
     */
    private final WeakReference viewRef; // weak ref to the animated view
	private final Animation animation;
	
	public BannerAnimationStarter(final View view, final Animation animation) {
		viewRef = new WeakReference(view);
		this.animation = animation;
	}
	
	@Override
	public final void run() {
		final View view = (View)viewRef.get();
		if (view != null && animation != null) {
			// GONE views are skipped; INVISIBLE ones still get the animation.
			if (view.getVisibility() != View.GONE) {
				view.startAnimation(animation);
			}
		}		
	}	
}
