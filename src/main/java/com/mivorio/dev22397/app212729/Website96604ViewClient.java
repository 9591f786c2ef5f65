/*
 * Lets WebScreenViewClient drive one Website96604 by forwarding its loading-state and spinner
 * hooks to that screen.
 */
package com.mivorio.dev22397.app212729;

/** Website96604's view client: maps its loading flag and spinner methods. */
final class Website96604ViewClient extends WebScreenViewClient {
	private final Website96604 screen;

	Website96604ViewClient(final Website96604 screen, final byte unused) {
		this.screen = screen;
	}

	@Override
	boolean isLoading() {
		// Website96604ChromeClient reads and writes this same loadingFlag, so both clients share
		// one loading state.
		return screen.loadingFlag;
	}

	@Override
	void setLoading(final boolean loading) {
		screen.loadingFlag = loading;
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
