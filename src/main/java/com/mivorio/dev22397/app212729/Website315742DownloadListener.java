/*
 * Gives Website315742 the shared download handling, with this screen starting the viewer.
 */
package com.mivorio.dev22397.app212729;

/** Website315742's download listener. */
final class Website315742DownloadListener extends WebScreenDownloadListener {

	Website315742DownloadListener(final Website315742 screen) {
		super(screen);
	}
}
