/*
 * Lets WebScreenViewClient drive one Website153494 by forwarding its loading-state and spinner
 * hooks to that screen.
 */
package com.mivorio.dev22397.app212729;

/** Website153494's view client: maps its loading flag and spinner methods. */
final class Website153494ViewClient extends WebScreenViewClient {
	private final Website153494 screen;

	Website153494ViewClient(final Website153494 screen, final byte unused) {
		this.screen = screen;
	}

	@Override
	boolean isLoading() {
		// Website153494ChromeClient reads and writes this same loadingFlag, so both clients share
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
