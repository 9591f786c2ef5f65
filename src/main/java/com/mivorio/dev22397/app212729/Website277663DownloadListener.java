/*
 * Gives Website277663 the shared download handling, with this screen starting the viewer.
 */
package com.mivorio.dev22397.app212729;

/** Website277663's download listener. */
final class Website277663DownloadListener extends WebScreenDownloadListener {

	Website277663DownloadListener(final Website277663 screen) {
		super(screen);
	}
}
