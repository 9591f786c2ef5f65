package com.mivorio.dev22397.app212729;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Makes a podcast's playlist from its track arrays: each feed entry's RSS feed is fetched and its items become the
 * episodes (title, description, date, enclosure URL); other entries are tracks as they stand.
 */
final class PlaylistExpander {

	final String id;
	final String title;
	Playlist source;
	ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
	RepeatMode repeatMode = RepeatMode.OFF;
	PlaylistTrigger trigger = PlaylistTrigger.MANUAL;
	String description = "";
	String url = "";
	String imageUrl = "";
	long lastUpdated;
	String[] files;
	String[] titles;
	String[] descriptions;
	String[] types;
	String folder = "";
	String episodeActivity = "";
	/**
	 * Volatile: cancel writes it from another thread while expand reads it between entries and
	 * feed elements.
	 */
	volatile FileStoreState state = FileStoreState.PENDING;

	PlaylistExpander(String id, String title) {
		this.id = id;
		this.title = title;
	}

	/** The screen's expander: the podcast's id is the screen's class name, its title the screen's title. */
	PlaylistExpander(Context context) {
		// Example: a screen class a.b.Podcast4784 gives the id "Podcast4784". A context that is
		// not an activity gives an empty title.
		this(context.getClass().getSimpleName(),
				context instanceof Activity ? String.valueOf(((Activity) context).getTitle()) : "");
	}

	/** The asset folder of the list's asset tracks. */
	final PlaylistExpander setFolder(String folder) {
		this.folder = folder;
		return this;
	}

	/** The class name of the screen that shows one of the list's episodes. */
	final PlaylistExpander setEpisodeActivity(String className) {
		episodeActivity = className;
		return this;
	}

	/** The track arrays, as resource ids. */
	final PlaylistExpander addTracks(Context context, int files, int titles, int descriptions, int types) {
		Resources resources = context.getResources();
		return addTracks(resources.getStringArray(files), resources.getStringArray(titles),
				resources.getStringArray(descriptions), resources.getStringArray(types));
	}

	/**
	 * Makes the list without fetching anything: the tracks that are not feeds (none without track arrays, the list
	 * that EXPAND then fills) with the settings made so far.
	 */
	final Playlist build() {
		List<AudioItem> items = new ArrayList<AudioItem>();
		// types needs a SourceType name for each file. An unknown name throws
		// IllegalArgumentException, and a shorter array throws an index error.
		for (int i = 0; files != null && i < files.length; i++) {
			if (SourceType.valueOf(types[i]) != SourceType.FEED) {
				items.add(track(i));
			}
		}
		return make(items);
	}

	/** The list being expanded: the expanded list keeps its folder and episode screen. */
	final PlaylistExpander from(Playlist source) {
		this.source = source;
		return this;
	}

	final PlaylistExpander with(ShuffleMode shuffleMode) {
		this.shuffleMode = shuffleMode;
		return this;
	}

	final PlaylistExpander with(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
		return this;
	}

	final PlaylistExpander with(PlaylistTrigger trigger) {
		this.trigger = trigger;
		return this;
	}

	final PlaylistExpander setDescription(String description) {
		this.description = description;
		return this;
	}

	final PlaylistExpander setUrl(String url) {
		this.url = url;
		return this;
	}

	final PlaylistExpander setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
		return this;
	}

	final PlaylistExpander setLastUpdated(long lastUpdated) {
		this.lastUpdated = lastUpdated;
		return this;
	}

	/** The track arrays, one entry per index; a type is a SourceType name. */
	final PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
		this.files = files;
		this.titles = titles;
		this.descriptions = descriptions;
		this.types = types;
		return this;
	}

	/**
	 * Fetches the feeds and makes the list, on the caller's thread; null when a feed can't be fetched or read, or
	 * when cancelled.
	 */
	final Playlist expand() {
		advance(FileStoreState.RUNNING);
		List<AudioItem> items = new ArrayList<AudioItem>();
		try {
			// addTracks must have been called before expand, since files is read here. A cancel
			// stops the loop between entries.
			for (int i = 0; i < files.length && !isCancelled(); i++) {
				SourceType type = SourceType.valueOf(types[i]);
				if (type == SourceType.FEED) {
					readFeed(files[i], items);
				} else {
					items.add(track(i));
				}
			}
		} catch (IOException | XmlPullParserException e) {
			e.printStackTrace();
			advance(FileStoreState.FAILED);
			return null;
		}
		// A cancel during the last feed still ends here with null.
		if (isCancelled()) {
			return null;
		}
		// The source's folder and screen replace the ones set on the expander, before make reads
		// them.
		if (source != null) {
			folder = source.folder;
			episodeActivity = source.ownerClassName;
		}
		Playlist playlist = make(items);
		// FINISHED is set after the list exists. A cancel that lands between make and here leaves
		// CANCELLED, but the list is still returned.
		advance(FileStoreState.FINISHED);
		return playlist;
	}

	/** Entry i of the track arrays as a track. */
	private AudioItem track(int i) {
		AudioItemBuilder track = new AudioItemBuilder();
		track.url = files[i];
		track.title = titles[i];
		track.description = descriptions[i];
		track.sourceType = SourceType.valueOf(types[i]);
		return track.build();
	}

	/** The list of these items with the expander's settings. */
	private Playlist make(List<AudioItem> items) {
		Playlist playlist = new Playlist(folder, items);
		playlist.ownerClassName = episodeActivity;
		playlist.id = id;
		playlist.title = title;
		playlist.shuffleMode = shuffleMode;
		playlist.repeatMode = repeatMode;
		playlist.trigger = trigger;
		playlist.description = description;
		playlist.url = url;
		playlist.imageUrl = imageUrl;
		playlist.lastUpdated = lastUpdated;
		return playlist;
	}

	/** Adds the feed's items that have an enclosure as remote-file episodes; stops when cancelled. */
	private void readFeed(String feedUrl, List<AudioItem> items) throws IOException, XmlPullParserException {
		HttpURLConnection connection = HttpHelper.openConnection(feedUrl, null, null, 30000, 60000);
		try {
			XmlPullParser parser = Xml.newPullParser();
			// A null encoding lets the parser take it from the XML declaration.
			parser.setInput(connection.getInputStream(), null);
			AudioItemBuilder episode = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT && !isCancelled();
					event = parser.next()) {
				// getName is null for text events. The literal-first equals calls keep that from
				// throwing.
				String tag = parser.getName();
				if (event == XmlPullParser.START_TAG && "item".equals(tag)) {
					episode = new AudioItemBuilder();
				} else if (event == XmlPullParser.START_TAG && episode != null) {
					if ("title".equals(tag)) {
						episode.title = parser.nextText();
					} else if ("description".equals(tag)) {
						episode.description = parser.nextText();
					} else if ("pubDate".equals(tag)) {
						episode.date = parser.nextText();
					} else if ("enclosure".equals(tag) && parser.getAttributeValue(null, "url") != null) {
						episode.url = parser.getAttributeValue(null, "url");
					}
				} else if (event == XmlPullParser.END_TAG && "item".equals(tag) && episode != null) {
					// An item without an enclosure URL is dropped.
					if (episode.url.length() > 0) {
						items.add(episode.build());
					}
					// Reset so tags between this item and the next are not taken as its fields.
					episode = null;
				}
			}
		} finally {
			// Disconnects on success, parse error or cancel alike.
			connection.disconnect();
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

	/** Stops the expansion from another thread: it gives up at the next feed element. */
	final synchronized void cancel() {
		state = FileStoreState.CANCELLED;
	}

	private synchronized void advance(FileStoreState next) {
		// Once CANCELLED, later steps never replace it.
		if (state != FileStoreState.CANCELLED) {
			state = next;
		}
	}
}
