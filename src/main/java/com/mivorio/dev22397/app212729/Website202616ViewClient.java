/*
 * Lets WebScreenViewClient drive one Website202616 by forwarding its loading-state and spinner
 * hooks to that screen.
 */
package com.mivorio.dev22397.app212729;

/** Website202616's view client: maps its loading flag and spinner methods. */
final class Website202616ViewClient extends WebScreenViewClient {
	private final Website202616 screen;

	Website202616ViewClient(final Website202616 screen, final byte unused) {
		this.screen = screen;
	}

	@Override
	boolean isLoading() {
		// Website202616ChromeClient reads and writes this same loadingFlag, so both clients share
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
