/*
 * Gives Website96593 the shared download handling, with this screen starting the viewer.
 */
package com.mivorio.dev22397.app212729;

/** Website96593's download listener. */
final class Website96593DownloadListener extends WebScreenDownloadListener {

	Website96593DownloadListener(final Website96593 screen) {
		super(screen);
	}
}
