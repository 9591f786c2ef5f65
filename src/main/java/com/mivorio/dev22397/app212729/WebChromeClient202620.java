/*
 * Binds the shared chrome-client logic to one Website202620 by reading and writing its loadingFlag
 * and calling its spinner methods; the screen is fixed at construction.
 */
package com.mivorio.dev22397.app212729;

/** Website202620's chrome client: maps its loading flag, shown flag and spinner methods. */
final class WebChromeClient202620 extends WebScreenChromeClient {
	private final Website202620 screen;

	WebChromeClient202620(final Website202620 screen) {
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
		// The shown state goes into showProgressOnCreate, kept apart from loadingFlag.
		screen.showProgressOnCreate = shown;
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
