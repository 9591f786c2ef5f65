/*
 * Lets WebScreenChromeClient drive one Website315743 by forwarding its loading flag, shown flag
 * and spinner hooks to that screen's fields and refresh-progress methods.
 */
package com.mivorio.dev22397.app212729;

/** Website315743's chrome client: maps its loading flag, shown flag and spinner methods. */
final class Website315743ChromeClient extends WebScreenChromeClient {
	private final Website315743 screen;

	Website315743ChromeClient(final Website315743 screen, final byte unused) {
		// The base class gets the same screen, and this typed field lets the overrides reach
		// Website315743's own members.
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
		// Only stores the value in showRefreshOnStart; no spinner is shown or hidden here.
		screen.showRefreshOnStart = shown;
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
