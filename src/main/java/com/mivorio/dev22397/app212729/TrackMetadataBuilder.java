package com.mivorio.dev22397.app212729;

/** Builds a TrackMetadata: a title, b artist, c album, d year, e duration (ms), f genre, g source URL; a() builds. */
public final class TrackMetadataBuilder {

	String title = "";
	String artist = "";
	String album = "";
	String year = "";
	String duration = "";
	String genre = "";
	String url = "";

	public TrackMetadataBuilder() {
	}

	public final TrackMetadataBuilder a(String title) {
		this.title = orEmpty(title);
		return this;
	}

	public final TrackMetadataBuilder b(String artist) {
		this.artist = orEmpty(artist);
		return this;
	}

	public final TrackMetadataBuilder c(String album) {
		this.album = orEmpty(album);
		return this;
	}

	public final TrackMetadataBuilder d(String year) {
		this.year = orEmpty(year);
		return this;
	}

	public final TrackMetadataBuilder e(String duration) {
		this.duration = orEmpty(duration);
		return this;
	}

	public final TrackMetadataBuilder f(String genre) {
		this.genre = orEmpty(genre);
		return this;
	}

	public final TrackMetadataBuilder g(String url) {
		this.url = orEmpty(url);
		return this;
	}

	public final TrackMetadata a() {
		return new TrackMetadata(this);
	}

	private static String orEmpty(String value) {
		return value != null ? value : "";
	}
}
