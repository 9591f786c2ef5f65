/*
 * Ties the shared WebScreenDownloadListener behaviour to the Website241265 screen.
 */
package com.mivorio.dev22397.app212729;

/** Website241265's download listener. */
final class DownloadListener241265 extends WebScreenDownloadListener {

	DownloadListener241265(final Website241265 screen) {
		super(screen);
	}
}
