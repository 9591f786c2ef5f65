/*
 * Reads a track's tags from an asset file descriptor off the main thread and hands the result to a
 * callback on the main thread. doInBackground points a MediaMetadataRetriever at the descriptor,
 * builds metadata through readTags and releases the retriever whether or not that succeeds. A null
 * descriptor or a runtime failure yields TrackMetadata.empty() instead. Cancelling clears the
 * callback, so the result is delivered only if the task was not cancelled.
 */
package com.mivorio.dev22397.app212729;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

public final class MetadataLoadTask extends AsyncTask<AssetFileDescriptor, Void, TrackMetadata> implements CancellableLoader {
	private MetadataCallback callback;

	public MetadataLoadTask(MetadataCallback callback) {
		this.callback = callback;
	}

	/** The tags a retriever holds; the album artist stands in for a missing artist. Also UrlInfoTask's. */
	static TrackMetadataBuilder readTags(MediaMetadataRetriever mmr) {
		TrackMetadataBuilder metadataBuilder = new TrackMetadataBuilder();
		metadataBuilder.title(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
				.artist(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null ?
						mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) :
						mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
				.album(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
				.year(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
				.duration(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
				.genre(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE));
		return metadataBuilder;
	}

	@Override
	protected final TrackMetadata doInBackground(AssetFileDescriptor... params) {
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		if (params[0] != null) {
			AssetFileDescriptor fileDescriptor = params[0];
			try {
				// Offset and length limit reading to the asset's slice of the underlying file.
				mmr.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(),
						fileDescriptor.getLength());
				return readTags(mmr).build();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (RuntimeException e) {
				// IllegalArgumentException is also a RuntimeException; both branches only print
				// the trace and fall through to the empty result.
				e.printStackTrace();
			}
			finally {
				try {
					mmr.release();
				} catch (IOException e) {
				}
			}
		}
		return TrackMetadata.empty();
	}

	@Override
	protected final void onCancelled() {
		// With the callback cleared, no result is delivered even if one still arrives.
		callback = null;
	}

	@Override
	protected final void onPostExecute(TrackMetadata result) {
		if (!isCancelled() && callback != null) {
			callback.onMetadataLoaded(result);
		}
	}
}
