package com.mivorio.dev22397.app212729;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;

/**
 * Reads the status of the Shoutcast server a stream URL is on, from the server's classic status page /7.html (one
 * comma line in the body), and hands it to the listener; StreamInfo.empty() when it cannot be read.
 */
public final class StreamInfoTask extends AsyncTask<String, Void, StreamInfo> implements CancellableLoader {

	private StreamInfoListener listener;

	public StreamInfoTask(StreamInfoListener listener) {
		this.listener = listener;
	}

	@Override
	protected final StreamInfo doInBackground(String... params) {
		try {
			// The server sends its status page only to a browser; any other client gets the stream.
			HttpURLConnection connection = HttpHelper.openConnection(new URL(new URL(params[0]), "/7.html").toString(),
					null, Collections.singletonMap("User-Agent", "Mozilla/5.0"), 10000, 10000);
			String[] fields = HttpHelper.readText(connection).replaceAll("(?is).*<body>|</body>.*", "").trim()
					.split(",", 7);
			if (fields.length == 7) {
				return new StreamInfo(params[0], fields);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return StreamInfo.empty();
	}

	@Override
	protected final void onCancelled() {
		listener = null;
	}

	@Override
	protected final void onPostExecute(StreamInfo result) {
		if (!isCancelled() && listener != null) {
			listener.onStreamInfo(result);
		}
	}
}
