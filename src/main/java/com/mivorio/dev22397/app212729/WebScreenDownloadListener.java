/*
 * Hands a download link to whatever app views its URL instead of downloading it inside the web
 * view. The user agent, disposition, MIME type and length are not used.
 */
package com.mivorio.dev22397.app212729;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/**
 * A Website screen's download listener: hands the download's URL to a viewer.
 */
class WebScreenDownloadListener implements DownloadListener {
	private final Activity activity;

	WebScreenDownloadListener(final Activity activity) {
		this.activity = activity;
	}

	public void onDownloadStart(final String url, final String userAgent, final String contentDisposition, final String mimetype, final long contentLength) {
		try {
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			// Any exception here is caught and dropped, for example when no app handles the URL,
			// so nothing is shown to the user.
			activity.startActivity(intent);
		} catch (Exception e) {
		}
	}
}
