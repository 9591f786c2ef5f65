package com.mivorio.dev22397.app212729;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A Website screen's view client: a followed link marks the screen loading, and the spinner shows or hides when
 * the page finishes. Each screen's own client maps its loading flag and spinner methods.
 */
abstract class WebScreenViewClient extends WebViewClient {

	abstract boolean isLoading();

	abstract void setLoading(boolean loading);

	abstract void showProgress();

	abstract void hideProgress();

	@Override
	public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
		setLoading(true);
		return false;
	}

	@Override
	public void onPageFinished(final WebView view, final String url) {
		if (isLoading())
			showProgress();
		else
			hideProgress();
		setLoading(false);
	}

	@Override
	public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
		setLoading(true);
	}
}
