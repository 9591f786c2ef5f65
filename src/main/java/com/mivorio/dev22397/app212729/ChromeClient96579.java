/*
 * Connects the shared WebScreenChromeClient logic to one screen. It reads and writes
 * Website96579's pendingFlag and showProgress fields and forwards spinner calls to the screen's
 * action-bar progress methods.
 */
package com.mivorio.dev22397.app212729;

/** Website96579's chrome client: maps its loading flag, shown flag and spinner methods. */
final class ChromeClient96579 extends WebScreenChromeClient {
	private final Website96579 screen;

	ChromeClient96579(final Website96579 screen, final byte unused) {
		super(screen);
		this.screen = screen;
	}

	@Override
	boolean isLoading() {
		// The loading state is kept on the screen, not in this client, so the screen reads the
		// same flag directly.
		return screen.pendingFlag;
	}

	@Override
	void setLoading(final boolean loading) {
		screen.pendingFlag = loading;
	}

	@Override
	void setProgressShown(final boolean shown) {
		screen.showProgress = shown;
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
