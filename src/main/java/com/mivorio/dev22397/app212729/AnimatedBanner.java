/*
 * Inflates a banner view that a subclass supplies, either into a ViewStub in the activity (show)
 * or appended to a given ViewGroup (addToGroup), and can slide it out of view later. Subclasses
 * provide the stub and layout ids, an enabled check and onViewInflated, which finishes setting up
 * the inflated view. show uses the return value of onViewInflated as its result. The onShow,
 * onHide and onDestroy hooks do nothing by default.
 */
package com.mivorio.dev22397.app212729;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.TranslateAnimation;

public abstract class AnimatedBanner {

	protected abstract int getStubId();
	protected abstract int getLayoutId();
	protected abstract boolean isEnabled();
	protected abstract boolean onViewInflated(Activity activity, View view);

	protected void onShow(Activity activity) {
	}

	protected void onHide(Activity activity) {
	}

	protected void onDestroy(Activity activity) {
	}

	AdBannerLayout adView;
	boolean shown = false;
	private boolean dismissed = false;

	public boolean show(Activity activity) {
		boolean result = false;
		if (isEnabled() && activity != null) {
			ViewStub stub = (ViewStub) activity.findViewById(getStubId());
			if (activity != null && stub != null) {
				if (AdsCompatibility.isSupported(activity)) {
					float density = activity != null ? activity.getResources().getDisplayMetrics().density : 1.0f;
					// 50dp minimum banner height in pixels
					int adHeight = (int) ((density * 50.0f) + 0.5f);
					stub.setLayoutResource(getLayoutId());
					// With NO_ID the inflated root keeps the id from its own layout instead of
					// being given one by the stub.
					stub.setInflatedId(View.NO_ID);
					View inflated = stub.inflate();
					if (inflated != null) {
						if (adHeight > 0) {
							inflated.setMinimumHeight(adHeight);
						}
						result = onViewInflated(activity, inflated);
					}
				}
				// The stub collapses whenever the banner was not set up, including when ads are
				// unsupported or onViewInflated returns false, so it takes no space.
				if (!result) {
					stub.setVisibility(View.GONE);
				}
			}
		}
		return result;
	}

	public boolean addToGroup(Activity activity, ViewGroup group, TransitionDirection direction) {
		boolean result = false;
		if (activity != null && group != null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			View inflated = null;
			int layoutId = getLayoutId();
			if (isEnabled() && inflater != null) {
				inflated = inflater.inflate(layoutId, null);
				if (inflated != null) {
					// Here the return value of onViewInflated is ignored, and the view is added
					// whenever inflation succeeded.
					onViewInflated(activity, inflated);
				}
			}
			if (inflated != null) {
				group.addView(inflated);
				result = true;

				// UP and DOWN, only when AdPolicy allows ads, schedule a 500 ms accelerating slide
				// of one full view height (negative Y for UP, positive for DOWN) that starts 20
				// seconds after the view is added. Any other direction adds the view with no
				// animation.
				switch (direction) {
					case UP:
						if (AdPolicy.allowsAds(activity)) {
							Handler startHandler = new Handler();
							TranslateAnimation slide = new TranslateAnimation(
									TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
									TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
									TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
									TranslateAnimation.RELATIVE_TO_SELF, -1.0f);
							slide.setDuration(500);
							slide.setInterpolator(new AccelerateInterpolator(1.0f));
							slide.setAnimationListener(new BannerAnimationListener(inflated));
							startHandler.postDelayed(new BannerAnimationStarter(inflated, slide), 20000);
						}
						break;
					case DOWN:
						if (AdPolicy.allowsAds(activity)) {
							Handler startHandler = new Handler();
							TranslateAnimation slide = new TranslateAnimation(
									TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
									TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
									TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
									TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
							slide.setDuration(500);
							slide.setInterpolator(new AccelerateInterpolator(1.0f));
							slide.setAnimationListener(new BannerAnimationListener(inflated));
							startHandler.postDelayed(new BannerAnimationStarter(inflated, slide), 20000);
						}
						break;
				}
			}
		}
		return result;
	}
}
