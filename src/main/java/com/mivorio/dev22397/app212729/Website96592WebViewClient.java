/*
 * Lets WebScreenViewClient drive one Website96592 by forwarding its loading-state and spinner
 * hooks to that screen.
 */
package com.mivorio.dev22397.app212729;

/** Website96592's view client: maps its loading flag and spinner methods. */
final class Website96592WebViewClient extends WebScreenViewClient {
	private final Website96592 screen;

	Website96592WebViewClient(final Website96592 screen) {
		this.screen = screen;
	}

	@Override
	boolean isLoading() {
		// Website96592WebChromeClient reads and writes this same loadingFlag, so both clients
		// share one loading state.
		return screen.loadingFlag;
	}

	@Override
	void setLoading(final boolean loading) {
		screen.loadingFlag = loading;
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
