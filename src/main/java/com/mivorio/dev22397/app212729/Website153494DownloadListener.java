/*
 * Hands Website153494 to WebScreenDownloadListener; all listener behaviour comes from that base
 * class.
 */
package com.mivorio.dev22397.app212729;

/** Website153494's download listener. */
final class Website153494DownloadListener extends WebScreenDownloadListener {

	Website153494DownloadListener(final Website153494 screen) {
		super(screen);
	}
}
