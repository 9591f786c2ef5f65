package com.mivorio.dev22397.app212729;

/**
 * A Shoutcast server's status for a stream URL, as its 7.html page gives it: listeners now, unique listeners, the
 * peak and the maximum, the bitrate, whether a source is on air (status 1) or not (0), and the stream's title.
 */
public final class StreamInfo {

	private static final StreamInfo EMPTY = new StreamInfo("", new String[] {"0", "0", "0", "0", "0", "0", ""});

	final String url;
	final int currentListeners;
	final int status;
	final int peakListeners;
	final int maxListeners;
	final int uniqueListeners;
	final int bitrate;
	final String streamName;

	/** fields: the 7.html line in its order, CURRENTLISTENERS,STREAMSTATUS,PEAKLISTENERS,MAXLISTENERS,UNIQUELISTENERS,BITRATE,SONGTITLE. */
	StreamInfo(String url, String[] fields) {
		this.url = url;
		currentListeners = Integer.parseInt(fields[0].trim());
		status = Integer.parseInt(fields[1].trim());
		peakListeners = Integer.parseInt(fields[2].trim());
		maxListeners = Integer.parseInt(fields[3].trim());
		uniqueListeners = Integer.parseInt(fields[4].trim());
		bitrate = Integer.parseInt(fields[5].trim());
		streamName = fields[6].trim();
	}

	/** The one instance that stands for "no status could be read". */
	public static StreamInfo empty() {
		return EMPTY;
	}

	/** The stream URL the status is of. */
	public final String getUrl() {
		return url;
	}

	public final int getStatus() {
		return status;
	}

	public final boolean isOnline() {
		return status != 0;
	}

	public final String getStreamName() {
		return streamName;
	}

	public final int getCurrentListeners() {
		return currentListeners;
	}

	public final int getUniqueListeners() {
		return uniqueListeners;
	}

	public final int getPeakListeners() {
		return peakListeners;
	}

	public final int getMaxListeners() {
		return maxListeners;
	}

	public final int getBitrate() {
		return bitrate;
	}
}
