/*
 * Lets WebScreenViewClient drive one Website96586 by forwarding its loading-state and spinner
 * hooks to that screen.
 */
package com.mivorio.dev22397.app212729;

/** Website96586's view client: maps its loading flag and spinner methods. */
final class Website96586WebViewClient extends WebScreenViewClient {
	private final Website96586 screen;

	Website96586WebViewClient(final Website96586 screen, final byte unused) {
		this.screen = screen;
	}

	@Override
	boolean isLoading() {
		// Website96586ChromeClient reads and writes this same loadingFlag, so both clients share
		// one loading state on the screen.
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
