/*
 * Banner variant whose every hook is inert: show, inflation handling and group insertion all
 * return false, isEnabled reports false, and both layout and stub ids are 0.
 */
package com.mivorio.dev22397.app212729;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NoopNetworkThree extends AnimatedBanner {
	@Override public final boolean show(Activity activity) { return false; }
	@Override protected final int getStubId() { return 0; }
	@Override protected final boolean onViewInflated(Activity activity, View view) { return false; }	
	@Override public final boolean addToGroup(Activity activity, ViewGroup group, TransitionDirection transition) { return false; }
	@Override protected final boolean isEnabled() { return false; }
	@Override protected final int getLayoutId() { return 0; }
}
