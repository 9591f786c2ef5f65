/*
 * Hooks the shared chrome-client code to one Website241265, keeping the loading state in its
 * loadingFlag and passing spinner calls to the screen set at construction.
 */
package com.mivorio.dev22397.app212729;

/** Website241265's chrome client: maps its loading flag, shown flag and spinner methods. */
final class WebChromeClient241265 extends WebScreenChromeClient {
	private final Website241265 screen;

	WebChromeClient241265(final Website241265 screen) {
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
		// The shown state is written to showProgressOnCreate, separate from loadingFlag.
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
