/*
 * Gives Website96605 the shared download handling, with this screen starting the viewer.
 */
package com.mivorio.dev22397.app212729;

/** Website96605's download listener. */
final class Website96605DownloadListener extends WebScreenDownloadListener {

	Website96605DownloadListener(final Website96605 screen) {
		super(screen);
	}
}
