package com.mivorio.dev22397.app212729;

/** Receives the Shoutcast status StreamInfoTask read; StreamInfo.empty() when none could be read. */
public interface StreamInfoListener {
	void onStreamInfo(StreamInfo info);
}
