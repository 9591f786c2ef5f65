/*
 * Ties the shared WebScreenDownloadListener behaviour to the Website241264 screen.
 */
package com.mivorio.dev22397.app212729;

/** Website241264's download listener. */
final class DownloadListener241264 extends WebScreenDownloadListener {

	DownloadListener241264(final Website241264 screen) {
		super(screen);
	}
}
