/*
 * Gives Website96596 the shared download handling, with this screen starting the viewer.
 */
package com.mivorio.dev22397.app212729;

/** Website96596's download listener. */
final class Website96596DownloadListener extends WebScreenDownloadListener {

	Website96596DownloadListener(final Website96596 screen) {
		super(screen);
	}
}
