package com.mivorio.dev22397.app212729;

import android.view.View;
import android.view.animation.Animation;

/** The sliding panel's animation listener: the panel hides when its animation ends. */
final class PanelAnimationListener implements Animation.AnimationListener {
	private final SlidingPanel panel;

	PanelAnimationListener(final SlidingPanel panel) {
		this.panel = panel;
	}

	public void onAnimationEnd(final Animation animation) {
		panel.setVisibility(View.INVISIBLE);
	}

	public void onAnimationRepeat(final Animation animation) {
	}

	public void onAnimationStart(final Animation animation) {
	}
}
