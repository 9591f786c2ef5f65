/*
 * Gives Website96590 the shared download handling, with this screen starting the viewer.
 */
package com.mivorio.dev22397.app212729;

/** Website96590's download listener. */
final class Website96590DownloadListener extends WebScreenDownloadListener {

	Website96590DownloadListener(final Website96590 screen) {
		super(screen);
	}
}
