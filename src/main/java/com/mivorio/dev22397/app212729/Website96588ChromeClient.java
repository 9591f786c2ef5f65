/*
 * Lets WebScreenChromeClient drive one Website96588 by forwarding its loading flag, shown flag and
 * spinner hooks to that screen's fields and refresh-progress methods.
 */
package com.mivorio.dev22397.app212729;

/** Website96588's chrome client: maps its loading flag, shown flag and spinner methods. */
final class Website96588ChromeClient extends WebScreenChromeClient {
	private final Website96588 screen;

	Website96588ChromeClient(final Website96588 screen, final byte unused) {
		// The base class gets the same screen, and this typed field lets the overrides reach
		// Website96588's own members.
		super(screen);
		this.screen = screen;
	}

	@Override
	boolean isLoading() {
		return screen.loadingFlag;
	}

	@Override
	void setLoading(final boolean loading) {
		screen.loadingFlag = loading;
	}

	@Override
	void setProgressShown(final boolean shown) {
		// Only stores the value in the screen's showProgress field; no spinner is shown or hidden
		// here.
		screen.showProgress = shown;
	}

	@Override
	void showProgress() {
		screen.showRefreshProgress();
	}

	@Override
	void hideProgress() {
		screen.hideRefreshProgress();
	}
}
