/*
 * Gives Website96587 the shared download handling, with this screen starting the viewer.
 */
package com.mivorio.dev22397.app212729;

/** Website96587's download listener. */
final class Website96587DownloadListener extends WebScreenDownloadListener {

	Website96587DownloadListener(final Website96587 screen) {
		super(screen);
	}
}
