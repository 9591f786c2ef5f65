/*
 * Ties the shared WebScreenDownloadListener behaviour to the Website96579 screen.
 */
package com.mivorio.dev22397.app212729;

/** Website96579's download listener. */
final class DownloadListener96579 extends WebScreenDownloadListener {

	DownloadListener96579(final Website96579 screen) {
		super(screen);
	}
}
