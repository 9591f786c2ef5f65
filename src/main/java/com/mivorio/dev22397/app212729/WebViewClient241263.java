/*
 * Lets WebScreenViewClient drive one Website241263 by forwarding its loading-state and spinner
 * hooks to that screen, with no state of its own.
 */
package com.mivorio.dev22397.app212729;

/** Website241263's view client: maps its loading flag and spinner methods. */
final class WebViewClient241263 extends WebScreenViewClient {
	private final Website241263 screen;

	WebViewClient241263(final Website241263 screen) {
		this.screen = screen;
	}

	@Override
	boolean isLoading() {
		// Reads the screen's field directly, so a change made elsewhere on the screen is seen here
		// at once.
		return screen.loadingFlag;
	}

	@Override
	void setLoading(final boolean loading) {
		screen.loadingFlag = loading;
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
