/*
 * Ties the common chrome-client behaviour to a single Website241263, reading and setting its
 * loadingFlag and forwarding spinner calls; the screen cannot change after construction.
 */
package com.mivorio.dev22397.app212729;

/** Website241263's chrome client: maps its loading flag, shown flag and spinner methods. */
final class WebChromeClient241263 extends WebScreenChromeClient {
	private final Website241263 screen;

	WebChromeClient241263(final Website241263 screen) {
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
		// Stores the shown state in showProgressOnCreate, not in loadingFlag.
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
