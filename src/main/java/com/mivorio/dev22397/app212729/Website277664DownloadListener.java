/*
 * Gives Website277664 the shared download handling, with this screen starting the viewer.
 */
package com.mivorio.dev22397.app212729;

/** Website277664's download listener. */
final class Website277664DownloadListener extends WebScreenDownloadListener {

	Website277664DownloadListener(final Website277664 screen) {
		super(screen);
	}
}
