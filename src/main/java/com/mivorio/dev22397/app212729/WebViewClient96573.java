/*
 * Binds the shared view-client logic to Website96573. The loading state lives in the screen's
 * pendingFlag, and spinner calls go to the screen's action-bar progress methods.
 */
package com.mivorio.dev22397.app212729;

/** Website96573's view client: maps its loading flag and spinner methods. */
final class WebViewClient96573 extends WebScreenViewClient {
	private final Website96573 screen;

	WebViewClient96573(final Website96573 screen, final byte unused) {
		this.screen = screen;
	}

	@Override
	boolean isLoading() {
		return screen.pendingFlag;
	}

	@Override
	void setLoading(final boolean loading) {
		screen.pendingFlag = loading;
	}

	@Override
	void showProgress() {
		screen.showActionProgress();
	}

	@Override
	void hideProgress() {
		screen.hideActionProgress();
	}
}
