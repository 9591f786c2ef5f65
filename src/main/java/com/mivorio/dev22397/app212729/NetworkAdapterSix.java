package com.mivorio.dev22397.app212729;

import android.app.Activity;
import android.view.View;

/**
 * A fallback ad network slot; its network can't serve here.
 */
public final class NetworkAdapterSix extends AnimatedBanner {
	@Override protected final int getStubId() { return 0; }
	@Override protected final boolean onViewInflated(Activity activity, View view) { return false; }
	@Override protected final boolean isEnabled() { return false; }
	@Override protected final int getLayoutId() { return 0; }
}
