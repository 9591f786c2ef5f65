package com.mivorio.dev22397.app212729;

/**
 * The tags of a track (title, artist, album, year, duration in ms, genre), "" where the file has none, and the URL
 * they were read from ("" for a file descriptor). Made by TrackMetadataBuilder.
 */
public final class TrackMetadata {

	/**
	 * All fields are "". An all-empty read is a different instance, so only identity tells it
	 * apart from this one.
	 */
	private static final TrackMetadata EMPTY = new TrackMetadataBuilder().build();

	/**
	 * The builder's setters turn null into "", so values passed through them are never null.
	 */
	final String title;
	final String artist;
	final String album;
	final String year;
	final String duration;
	final String genre;
	final String url;

	TrackMetadata(TrackMetadataBuilder builder) {
		title = builder.title;
		artist = builder.artist;
		album = builder.album;
		year = builder.year;
		duration = builder.duration;
		genre = builder.genre;
		url = builder.url;
	}

	/** The one instance that stands for "nothing could be read". */
	public static TrackMetadata empty() {
		return EMPTY;
	}

	public final String getArtist() {
		return artist;
	}

	public final String getAlbum() {
		return album;
	}

	public final String getYear() {
		return year;
	}

	public final String getUrl() {
		return url;
	}
}
