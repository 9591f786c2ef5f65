package com.mivorio.dev22397.app212729;

/** Website202614's download listener. */
final class PageDownloadListener2 extends WebScreenDownloadListener {

	PageDownloadListener2(final Website202614 screen) {
		super(screen);
	}
}
