/*
 * Lets WebScreenViewClient drive one Website96590 by forwarding its loading-state and spinner
 * hooks to that screen.
 */
package com.mivorio.dev22397.app212729;

/** Website96590's view client: maps its loading flag and spinner methods. */
final class Website96590WebViewClient extends WebScreenViewClient {
	private final Website96590 screen;

	Website96590WebViewClient(final Website96590 screen, final byte unused) {
		this.screen = screen;
	}

	@Override
	boolean isLoading() {
		// Website96590ChromeClient reads and writes this same loadingFlag, so both clients share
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
