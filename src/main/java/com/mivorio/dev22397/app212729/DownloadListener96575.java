/*
 * Ties the shared WebScreenDownloadListener behaviour to the Website96575 screen.
 */
package com.mivorio.dev22397.app212729;

/** Website96575's download listener. */
final class DownloadListener96575 extends WebScreenDownloadListener {

	DownloadListener96575(final Website96575 screen) {
		super(screen);
	}
}
