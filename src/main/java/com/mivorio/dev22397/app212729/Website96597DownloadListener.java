/*
 * Gives Website96597 the shared download handling, with this screen starting the viewer.
 */
package com.mivorio.dev22397.app212729;

/** Website96597's download listener. */
final class Website96597DownloadListener extends WebScreenDownloadListener {

	Website96597DownloadListener(final Website96597 screen) {
		super(screen);
	}
}
