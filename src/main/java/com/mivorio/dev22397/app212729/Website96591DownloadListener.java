/*
 * Gives Website96591 the shared download handling, with this screen starting the viewer.
 */
package com.mivorio.dev22397.app212729;

/** Website96591's download listener. */
final class Website96591DownloadListener extends WebScreenDownloadListener {

	Website96591DownloadListener(final Website96591 screen) {
		super(screen);
	}
}
