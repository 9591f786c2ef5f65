/*
 * Gives Website96595 the shared download handling, with this screen starting the viewer.
 */
package com.mivorio.dev22397.app212729;

/** Website96595's download listener. */
final class Website96595DownloadListener extends WebScreenDownloadListener {

	Website96595DownloadListener(final Website96595 screen) {
		super(screen);
	}
}
