/*
 * Binds the shared view-client logic to Website96595. It uses the same hasPendingLoad field the
 * chrome client reads, so a link followed here lets later progress ticks show the spinner.
 */
package com.mivorio.dev22397.app212729;

/** Website96595's view client: maps its loading flag and spinner methods. */
final class Website96595WebViewClient extends WebScreenViewClient {
	private final Website96595 screen;

	Website96595WebViewClient(final Website96595 screen, final byte unused) {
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
