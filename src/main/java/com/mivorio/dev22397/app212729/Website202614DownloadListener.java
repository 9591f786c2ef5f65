/*
 * Hands Website202614 to WebScreenDownloadListener; all listener behaviour comes from that base
 * class.
 */
package com.mivorio.dev22397.app212729;

/** Website202614's download listener. */
final class Website202614DownloadListener extends WebScreenDownloadListener {

	Website202614DownloadListener(final Website202614 screen) {
		super(screen);
	}
}
