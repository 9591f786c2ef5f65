package com.mivorio.dev22397.app212729;

/**
 * Progress listener of one FileDownloader download; setting cancelled stops it.
 */
final class DownloadListener {

	final FileDownloader downloader;
	final String fromUri;
	volatile boolean cancelled;

	DownloadListener(FileDownloader downloader, String fromUri) {
		this.downloader = downloader;
		this.fromUri = fromUri;
	}

	/** Bytes written so far, of totalBytes (&lt;= 0 when unknown). */
	final void onProgress(long bytes, long totalBytes) {
		downloader.broadcastProgress(fromUri, bytes, totalBytes);
	}
}
