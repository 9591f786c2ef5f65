/*
 * Gives Website96588 the shared download handling, with this screen starting the viewer.
 */
package com.mivorio.dev22397.app212729;

/** Website96588's download listener. */
final class Website96588DownloadListener extends WebScreenDownloadListener {

	Website96588DownloadListener(final Website96588 screen) {
		super(screen);
	}
}
