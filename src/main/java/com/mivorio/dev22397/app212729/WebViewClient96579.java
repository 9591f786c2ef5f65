/*
 * Binds the shared view-client logic to Website96579. The loading state lives in the screen's
 * pendingFlag, and spinner calls go to the screen's action-bar progress methods.
 */
package com.mivorio.dev22397.app212729;

/** Website96579's view client: maps its loading flag and spinner methods. */
final class WebViewClient96579 extends WebScreenViewClient {
	private final Website96579 screen;

	WebViewClient96579(final Website96579 screen, final byte unused) {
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
