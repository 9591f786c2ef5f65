package com.mivorio.dev22397.app212729;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist: its URL (also the cache key), title and where it plays from.
 */
public final class AudioItem implements Parcelable {

	public static final Parcelable.Creator<AudioItem> CREATOR = new AudioItemCreator();

	private static final AudioItem EMPTY = new AudioItemBuilder().build();

	final String title;
	final String url;
	final String mediaId;
	final SourceType sourceType;
	final String artist;
	final String album;
	final String artwork;
	final int duration;
	final String description;
	final String date;

	AudioItem(AudioItemBuilder builder, byte ignored) {
		title = builder.title;
		url = builder.url;
		mediaId = builder.mediaId;
		sourceType = builder.sourceType;
		artist = builder.artist;
		album = builder.album;
		artwork = builder.artwork;
		duration = builder.duration;
		description = builder.description;
		date = builder.date;
	}

	AudioItem(Parcel parcel, byte ignored) {
		title = parcel.readString();
		url = parcel.readString();
		mediaId = parcel.readString();
		sourceType = SourceType.valueOf(parcel.readString());
		artist = parcel.readString();
		album = parcel.readString();
		artwork = parcel.readString();
		duration = parcel.readInt();
		description = parcel.readString();
		date = parcel.readString();
	}

	/**
	 * True when both are the same track: the same URL, or the same media id (a stream keeps it when its URL moves).
	 */
	public static boolean isSameItem(AudioItem a, AudioItem b) {
		return a != null && b != null
				&& (a.url.equals(b.url) || (a.mediaId.length() > 0 && a.mediaId.equals(b.mediaId)));
	}

	/** The item with nothing set, the same as no other item. */
	public static AudioItem empty() {
		return EMPTY;
	}

	public final String getTitle() {
		return title;
	}

	public final String getArtist() {
		return artist;
	}

	public final String getAlbum() {
		return album;
	}

	public final String getDescription() {
		return description;
	}

	/** The date text, as the feed gave it (read with DateParser). */
	public final String getDate() {
		return date;
	}

	public final String getUri() {
		return url;
	}

	public final String getMediaId() {
		return mediaId;
	}

	public final SourceType getSourceType() {
		return sourceType;
	}

	/** A remote file, which the cache can download. */
	public final boolean isDownloadable() {
		return sourceType == SourceType.URI;
	}

	/** A remote file, fetched into the cache before it can play from there (a live stream is never fetched). */
	public final boolean needsDownload() {
		return isDownloadable();
	}

	/** What a download of the item is read from: its URL, "" when it has none. */
	public final String getMetadata() {
		return url;
	}

	public final boolean isLocalFile() {
		return sourceType == SourceType.LOCAL_FILE;
	}

	public final boolean isAsset() {
		return sourceType == SourceType.ASSET;
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public final void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(title);
		parcel.writeString(url);
		parcel.writeString(mediaId);
		parcel.writeString(sourceType.name());
		parcel.writeString(artist);
		parcel.writeString(album);
		parcel.writeString(artwork);
		parcel.writeInt(duration);
		parcel.writeString(description);
		parcel.writeString(date);
	}
}
