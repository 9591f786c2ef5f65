package com.mivorio.dev22397.app212729;

/** Website202616's download listener. */
final class PageDownloadListener3 extends WebScreenDownloadListener {

	PageDownloadListener3(final Website202616 screen) {
		super(screen);
	}
}
