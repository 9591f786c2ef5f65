/*
 * Gives Website315743 the shared download handling, with this screen starting the viewer.
 */
package com.mivorio.dev22397.app212729;

/** Website315743's download listener. */
final class Website315743DownloadListener extends WebScreenDownloadListener {

	Website315743DownloadListener(final Website315743 screen) {
		super(screen);
	}
}
