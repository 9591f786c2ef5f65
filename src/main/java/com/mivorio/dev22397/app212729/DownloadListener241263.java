/*
 * Ties the shared WebScreenDownloadListener behaviour to the Website241263 screen.
 */
package com.mivorio.dev22397.app212729;

/** Website241263's download listener. */
final class DownloadListener241263 extends WebScreenDownloadListener {

	DownloadListener241263(final Website241263 screen) {
		super(screen);
	}
}
