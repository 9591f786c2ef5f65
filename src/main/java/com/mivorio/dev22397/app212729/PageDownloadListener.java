package com.mivorio.dev22397.app212729;

/** Website153494's download listener. */
final class PageDownloadListener extends WebScreenDownloadListener {

	PageDownloadListener(final Website153494 screen) {
		super(screen);
	}
}
