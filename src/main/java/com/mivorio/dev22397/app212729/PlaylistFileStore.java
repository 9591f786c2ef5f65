package com.mivorio.dev22397.app212729;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A playlist saved as a JSON file in the app's private files, with the time it was saved.
 */
final class PlaylistFileStore {

	/**
	 * Volatile, so a state set on one thread is read correctly on another.
	 */
	volatile FileStoreState state = FileStoreState.PENDING;
	/** When the file read by loadTimestamp was saved, in epoch milliseconds. */
	long lastModified;
	Playlist playlist;
	JSONObject json;

	PlaylistFileStore() {
	}

	PlaylistFileStore(Playlist playlist) {
		this.playlist = playlist;
	}

	/** Reads the file and its save time; FileNotFoundException when there is none. */
	final void loadTimestamp(Context context, String filename) throws IOException {
		advance(FileStoreState.RUNNING);
		InputStream in = null;
		try {
			in = context.openFileInput(filename);
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			// Reads the whole file into memory before parsing.
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				text.write(buffer, 0, count);
			}
			// The file is one UTF-8 JSON object. A missing or non-numeric timestamp throws
			// JSONException.
			json = new JSONObject(text.toString("UTF-8"));
			lastModified = json.getLong("timestamp");
			advance(FileStoreState.FINISHED);
		} catch (JSONException e) {
			advance(FileStoreState.FAILED);
			// JSON errors are rethrown as IOException, so callers handle a single exception type.
			throw new IOException(e);
		} catch (IOException e) {
			advance(FileStoreState.FAILED);
			throw e;
		} finally {
			// Closed on success and on failure.
			if (in != null) {
				in.close();
			}
		}
	}

	/** The playlist in the file read by loadTimestamp. */
	final Playlist createPlaylist(Context context) throws IOException {
		// json is set only by a successful loadTimestamp, which must come first.
		try {
			JSONArray array = json.getJSONArray("items");
			List<AudioItem> items = new ArrayList<AudioItem>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				AudioItemBuilder builder = new AudioItemBuilder();
				builder.title = item.getString("title");
				builder.url = item.getString("url");
				builder.description = item.getString("description");
				builder.date = item.getString("date");
				builder.sourceType = SourceType.valueOf(item.getString("sourceType"));
				items.add(builder.build());
			}
			// Only the folder, id, title and owner are restored. The modes, the current index and
			// the player state start at their defaults.
			Playlist loaded = new Playlist(json.getString("folder"), items);
			loaded.id = json.getString("id");
			loaded.title = json.getString("title");
			loaded.ownerClassName = json.getString("owner");
			return loaded;
		} catch (JSONException e) {
			advance(FileStoreState.FAILED);
			throw new IOException(e);
		}
	}

	/** Writes the playlist with the time now. */
	final void writePlaylist(Context context, String filename) throws IOException {
		advance(FileStoreState.RUNNING);
		try {
			JSONArray items = new JSONArray();
			for (AudioItem item : playlist.items) {
				items.put(new JSONObject().put("title", item.title).put("url", item.url)
						.put("description", item.description).put("date", item.date)
						.put("sourceType", item.sourceType.name()));
			}
			// timestamp is the save time that loadTimestamp reads back into lastModified.
			JSONObject file = new JSONObject().put("timestamp", System.currentTimeMillis()).put("id", playlist.id)
					.put("title", playlist.title).put("folder", playlist.folder).put("owner", playlist.ownerClassName)
					.put("items", items);
			// MODE_PRIVATE replaces any earlier file with this name.
			OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
			try {
				out.write(file.toString().getBytes("UTF-8"));
			} finally {
				out.close();
			}
			advance(FileStoreState.FINISHED);
		} catch (JSONException e) {
			advance(FileStoreState.FAILED);
			throw new IOException(e);
		}
	}

	final boolean isPending() {
		return state == FileStoreState.PENDING;
	}

	final boolean isRunning() {
		return state == FileStoreState.RUNNING;
	}

	final boolean isCancelled() {
		return state == FileStoreState.CANCELLED;
	}

	final boolean isFailed() {
		return state == FileStoreState.FAILED;
	}

	private void advance(FileStoreState next) {
		if (state != FileStoreState.CANCELLED) {
			state = next;
		}
	}
}
