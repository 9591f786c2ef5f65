package com.mivorio.dev22397.app212729;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a playlist link (.pls or .m3u) and hands the listener the stream addresses it lists: the first, and the next
 * one to fall back on ("" for each that is missing, both "" when the link cannot be read).
 */
final class MetadataResolveTask extends AsyncTask<String, Void, List<String>> implements CancellableLoader {

	private MetadataListener listener;

	MetadataResolveTask(MetadataListener listener) {
		this.listener = listener;
	}

	/** True when the URL's path ends in .pls or .m3u. */
	static boolean isPlaylist(String url) {
		String path = url.replaceAll("[?#].*", "").toLowerCase();
		return path.endsWith(".pls") || path.endsWith(".m3u");
	}

	@Override
	protected final List<String> doInBackground(String... params) {
		List<String> urls = new ArrayList<String>();
		boolean pls = params[0].replaceAll("[?#].*", "").toLowerCase().endsWith(".pls");
		try {
			URL base = new URL(params[0]);
			String text = HttpHelper.readText(HttpHelper.openConnection(params[0], null, null, 10000, 10000));
			// A .pls lists its streams as FileN=url, a .m3u as lines of their own between # comments.
			for (String line : text.split("\\s*[\r\n]+\\s*")) {
				if (pls ? line.regionMatches(true, 0, "File", 0, 4) && line.indexOf('=') > 0
						: line.length() > 0 && !line.startsWith("#")) {
					urls.add(new URL(base, pls ? line.substring(line.indexOf('=') + 1).trim() : line).toString());
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return urls;
	}

	@Override
	protected final void onCancelled() {
		listener = null;
	}

	@Override
	protected final void onPostExecute(List<String> urls) {
		if (!isCancelled() && listener != null) {
			listener.onMetadataResolved(urls.size() > 0 ? urls.get(0) : "", urls.size() > 1 ? urls.get(1) : "");
		}
	}
}
