/*
 * Gives Website96594 the shared download handling, with this screen starting the viewer.
 */
package com.mivorio.dev22397.app212729;

/** Website96594's download listener. */
final class Website96594DownloadListener extends WebScreenDownloadListener {

	Website96594DownloadListener(final Website96594 screen) {
		super(screen);
	}
}
