/*
 * Gives Website96599 the shared download handling, with this screen starting the viewer.
 */
package com.mivorio.dev22397.app212729;

/** Website96599's download listener. */
final class Website96599DownloadListener extends WebScreenDownloadListener {

	Website96599DownloadListener(final Website96599 screen) {
		super(screen);
	}
}
