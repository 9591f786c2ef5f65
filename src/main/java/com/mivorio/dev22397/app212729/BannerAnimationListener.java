/*
 * Animation listener that sets the banner view to GONE when its slide-out animation ends, so the
 * hidden banner no longer takes up space in the layout.
 */
package com.mivorio.dev22397.app212729;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides a banner once it has slid out.
 */
final class BannerAnimationListener implements Animation.AnimationListener {
	final View view;

	BannerAnimationListener(final View view) {
		this.view = view;
	}

	@Override
	public final void onAnimationEnd(final Animation animation) {
		view.setVisibility(View.GONE);
	}

	@Override
	public final void onAnimationRepeat(final Animation animation) {
	}

	@Override
	public final void onAnimationStart(final Animation animation) {
	}
}
