/*
 * Mutable holder for AudioItem fields: start empty or from an existing item, change fields, then
 * build a new AudioItem.
 */
package com.mivorio.dev22397.app212729;

public final class AudioItemBuilder {

	String title;
	String url;
	String mediaId;
	SourceType sourceType;

	String artist;
	String album;

	String artwork;
	int duration;

	String description;
	String date;

	/**
	 * Defaults are empty strings, SourceType.URI and zero duration, so an item built from a fresh
	 * builder has no null text fields.
	 */
	public AudioItemBuilder() {
		this.title = "";
		this.url = "";
		this.mediaId = "";
		this.sourceType = SourceType.URI;
		this.artist = "";
		this.album = "";
		this.artwork = "";
		this.duration = 0;
		this.description = "";
		this.date = "";
	}

    /**
     * Copies every field, so a caller can change just one field, such as url, and rebuild.
     */
    public AudioItemBuilder(AudioItem item) {
        this.title = item.title;
        this.url = item.url;
        this.mediaId = item.mediaId;
        this.sourceType = item.sourceType;
        this.artist = item.artist;
        this.album = item.album;
        this.artwork = item.artwork;
        this.duration = item.duration;
        this.description = item.description;
        this.date = item.date;
    }

	public final AudioItem build() {
		return new AudioItem(this, (byte) 0);
	}
}
