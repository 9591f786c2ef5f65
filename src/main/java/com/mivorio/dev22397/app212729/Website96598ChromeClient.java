/*
 * Binds the shared chrome-client logic to Website96598. hasPendingLoad is the loading flag, and
 * showRefreshProgress records whether the spinner is shown. Spinner calls go to the screen's own
 * progress methods.
 */
package com.mivorio.dev22397.app212729;

/** Website96598's chrome client: maps its loading flag, shown flag and spinner methods. */
final class Website96598ChromeClient extends WebScreenChromeClient {
	private final Website96598 screen;

	Website96598ChromeClient(final Website96598 screen, final byte unused) {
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
