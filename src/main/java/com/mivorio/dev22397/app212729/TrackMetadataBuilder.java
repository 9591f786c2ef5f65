/*
 * Collects tag strings through chained setters, and build() passes the builder to TrackMetadata's
 * constructor, which reads each field.
 */
package com.mivorio.dev22397.app212729;

/** Builds a TrackMetadata: title, artist, album, year, duration (ms), genre and source URL; build() makes it. */
public final class TrackMetadataBuilder {

	/**
	 * Each field starts as "" and each setter passes its argument through orEmpty, so a built
	 * TrackMetadata never holds null: title(null) leaves title as "".
	 */
	String title = "";
	String artist = "";
	String album = "";
	String year = "";
	String duration = "";
	String genre = "";
	String url = "";

	public TrackMetadataBuilder() {
	}

	public final TrackMetadataBuilder title(String title) {
		this.title = orEmpty(title);
		return this;
	}

	public final TrackMetadataBuilder artist(String artist) {
		this.artist = orEmpty(artist);
		return this;
	}

	public final TrackMetadataBuilder album(String album) {
		this.album = orEmpty(album);
		return this;
	}

	public final TrackMetadataBuilder year(String year) {
		this.year = orEmpty(year);
		return this;
	}

	public final TrackMetadataBuilder duration(String duration) {
		this.duration = orEmpty(duration);
		return this;
	}

	public final TrackMetadataBuilder genre(String genre) {
		this.genre = orEmpty(genre);
		return this;
	}

	public final TrackMetadataBuilder url(String url) {
		this.url = orEmpty(url);
		return this;
	}

	/**
	 * Can be called repeatedly; each call makes a new TrackMetadata from the current values.
	 */
	public final TrackMetadata build() {
		return new TrackMetadata(this);
	}

	private static String orEmpty(String value) {
		return value != null ? value : "";
	}
}
