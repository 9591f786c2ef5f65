package com.mivorio.dev22397.app212729;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a remote audio file, as MetadataLoadTask does for a bundled one, and hands them to the callback
 * with the file's URL; TrackMetadata.empty() when they cannot be read.
 */
public final class UrlInfoTask extends AsyncTask<String, Void, TrackMetadata> implements CancellableLoader {
	private MetadataCallback callback;

	public UrlInfoTask(MetadataCallback callback) {
		this.callback = callback;
	}

	@Override
	protected final TrackMetadata doInBackground(String... params) {
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		try {
			mmr.setDataSource(params[0], new HashMap<String, String>());
			// The URL is attached only on success; the empty result keeps "" for it.
			return MetadataLoadTask.readTags(mmr).url(params[0]).build();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			// release() runs on both success and failure, and an IOException from it is dropped.
			try {
				mmr.release();
			} catch (IOException e) {
			}
		}
		return TrackMetadata.empty();
	}

	@Override
	protected final void onCancelled() {
		// Dropping the callback means a result that arrives after cancel reaches no one.
		callback = null;
	}

	@Override
	protected final void onPostExecute(TrackMetadata result) {
		// Both checks are needed, since the callback can be cleared before the task is marked
		// cancelled.
		if (!isCancelled() && callback != null) {
			callback.onMetadataLoaded(result);
		}
	}
}
