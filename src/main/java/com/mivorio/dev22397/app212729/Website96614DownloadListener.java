/*
 * Gives Website96614 the shared download handling, with this screen starting the viewer.
 */
package com.mivorio.dev22397.app212729;

/** Website96614's download listener. */
final class Website96614DownloadListener extends WebScreenDownloadListener {

	Website96614DownloadListener(final Website96614 screen) {
		super(screen);
	}
}
