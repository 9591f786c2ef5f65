/*
 * Gives Website96598 the shared download handling, with this screen starting the viewer.
 */
package com.mivorio.dev22397.app212729;

/** Website96598's download listener. */
final class Website96598DownloadListener extends WebScreenDownloadListener {

	Website96598DownloadListener(final Website96598 screen) {
		super(screen);
	}
}
