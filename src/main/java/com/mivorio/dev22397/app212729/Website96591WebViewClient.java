/*
 * Lets WebScreenViewClient drive one Website96591 by forwarding its loading-state and spinner
 * hooks to that screen.
 */
package com.mivorio.dev22397.app212729;

/** Website96591's view client: maps its loading flag and spinner methods. */
final class Website96591WebViewClient extends WebScreenViewClient {
	private final Website96591 screen;

	Website96591WebViewClient(final Website96591 screen) {
		this.screen = screen;
	}

	@Override
	boolean isLoading() {
		// Website96591WebChromeClient reads and writes this same loadingFlag, so both clients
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
