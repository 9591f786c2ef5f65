/*
 * Ties the shared WebScreenDownloadListener behaviour to the Website96573 screen.
 */
package com.mivorio.dev22397.app212729;

/** Website96573's download listener. */
final class DownloadListener96573 extends WebScreenDownloadListener {

	DownloadListener96573(final Website96573 screen) {
		super(screen);
	}
}
