/*
 * Lets WebScreenChromeClient drive one Website202616 by forwarding its loading flag, shown flag
 * and spinner hooks to that screen's fields and refresh-progress methods.
 */
package com.mivorio.dev22397.app212729;

/** Website202616's chrome client: maps its loading flag, shown flag and spinner methods. */
final class Website202616ChromeClient extends WebScreenChromeClient {
	private final Website202616 screen;

	Website202616ChromeClient(final Website202616 screen, final byte unused) {
		// The base class gets the same screen, and this typed field lets the overrides reach
		// Website202616's own members.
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
		// Only records the value on the screen; no spinner is shown or hidden here.
		screen.showMenuProgress = shown;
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
