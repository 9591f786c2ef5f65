/*
 * Lets WebScreenChromeClient drive one Website96604 by forwarding its loading flag, shown flag and
 * spinner hooks to that screen's fields and progress methods.
 */
package com.mivorio.dev22397.app212729;

/** Website96604's chrome client: maps its loading flag, shown flag and spinner methods. */
final class Website96604ChromeClient extends WebScreenChromeClient {
	private final Website96604 screen;

	Website96604ChromeClient(final Website96604 screen, final byte unused) {
		// The base class gets the same screen, and this typed field lets the overrides reach
		// Website96604's own members.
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
		// Only stores the value in progressPending; no spinner is shown or hidden here.
		screen.progressPending = shown;
	}

	@Override
	void showProgress() {
		screen.showProgress();
	}

	@Override
	void hideProgress() {
		screen.hideProgress();
	}
}
