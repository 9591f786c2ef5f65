/*
 * Gives Website96592 the shared download handling, with this screen starting the viewer.
 */
package com.mivorio.dev22397.app212729;

/** Website96592's download listener. */
final class Website96592DownloadListener extends WebScreenDownloadListener {

	Website96592DownloadListener(final Website96592 screen) {
		super(screen);
	}
}
