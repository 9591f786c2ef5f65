/*
 * Binds the shared view-client logic to Website96596. The loading state lives in the screen's
 * hasPendingLoad field, and spinner calls go to the screen's own showProgress and hideProgress.
 */
package com.mivorio.dev22397.app212729;

/** Website96596's view client: maps its loading flag and spinner methods. */
final class Website96596WebViewClient extends WebScreenViewClient {
	private final Website96596 screen;

	Website96596WebViewClient(final Website96596 screen, final byte unused) {
		this.screen = screen;
	}

	@Override
	boolean isLoading() {
		return screen.hasPendingLoad;
	}

	@Override
	void setLoading(final boolean loading) {
		screen.hasPendingLoad = loading;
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
