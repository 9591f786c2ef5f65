/*
 * Lets WebScreenViewClient drive one Website277664 by forwarding its loading-state and spinner
 * hooks to that screen.
 */
package com.mivorio.dev22397.app212729;

/** Website277664's view client: maps its loading flag and spinner methods. */
final class Website277664ViewClient extends WebScreenViewClient {
	private final Website277664 screen;

	Website277664ViewClient(final Website277664 screen, final byte unused) {
		this.screen = screen;
	}

	@Override
	boolean isLoading() {
		// Website277664ChromeClient reads and writes this same loadingFlag, so both clients share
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
