/*
 * Hands Website202616 to WebScreenDownloadListener; all listener behaviour comes from that base
 * class.
 */
package com.mivorio.dev22397.app212729;

/** Website202616's download listener. */
final class Website202616DownloadListener extends WebScreenDownloadListener {

	Website202616DownloadListener(final Website202616 screen) {
		super(screen);
	}
}
