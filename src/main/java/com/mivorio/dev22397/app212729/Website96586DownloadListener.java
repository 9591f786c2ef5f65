/*
 * Gives Website96586 the shared download handling, with this screen starting the viewer.
 */
package com.mivorio.dev22397.app212729;

/** Website96586's download listener. */
final class Website96586DownloadListener extends WebScreenDownloadListener {

	Website96586DownloadListener(final Website96586 screen) {
		super(screen);
	}
}
