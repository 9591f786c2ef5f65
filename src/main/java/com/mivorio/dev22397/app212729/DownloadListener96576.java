/*
 * Ties the shared WebScreenDownloadListener behaviour to the Website96576 screen.
 */
package com.mivorio.dev22397.app212729;

/** Website96576's download listener. */
final class DownloadListener96576 extends WebScreenDownloadListener {

	DownloadListener96576(final Website96576 screen) {
		super(screen);
	}
}
