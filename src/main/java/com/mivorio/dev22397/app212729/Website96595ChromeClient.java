/*
 * Binds the shared chrome-client logic to Website96595. hasPendingLoad is the loading flag, and
 * showRefreshProgress records whether the spinner is shown. Spinner calls go to the screen's own
 * progress methods.
 */
package com.mivorio.dev22397.app212729;

/** Website96595's chrome client: maps its loading flag, shown flag and spinner methods. */
final class Website96595ChromeClient extends WebScreenChromeClient {
	private final Website96595 screen;

	Website96595ChromeClient(final Website96595 screen, final byte unused) {
		super(screen);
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
	void setProgressShown(final boolean shown) {
		screen.showRefreshProgress = shown;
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
