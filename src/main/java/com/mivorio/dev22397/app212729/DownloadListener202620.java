/*
 * Ties the shared WebScreenDownloadListener behaviour to the Website202620 screen.
 */
package com.mivorio.dev22397.app212729;

/** Website202620's download listener. */
final class DownloadListener202620 extends WebScreenDownloadListener {

	DownloadListener202620(final Website202620 screen) {
		super(screen);
	}
}
