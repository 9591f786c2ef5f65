/*
 * Gives Website96604 the shared download handling, with this screen starting the viewer.
 */
package com.mivorio.dev22397.app212729;

/** Website96604's download listener. */
final class Website96604DownloadListener extends WebScreenDownloadListener {

	Website96604DownloadListener(final Website96604 screen) {
		super(screen);
	}
}
