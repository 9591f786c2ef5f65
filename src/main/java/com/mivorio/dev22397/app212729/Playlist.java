package com.mivorio.dev22397.app212729;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A podcast's tracks with the current index, the repeat and shuffle modes and the player's state.
 */
public final class Playlist {

	final ArrayList<AudioItem> items;
	final String folder;
	/**
	 * -1 means no current track. Without shuffle, next from -1 goes to index 0.
	 */
	int currentIndex = -1;
	RepeatMode repeatMode = RepeatMode.OFF;
	ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
	PlaybackState playerState = PlaybackState.Stopped;
	final Random random = new Random();
	/**
	 * Lists left with the default empty id all count as the same playlist in isSamePlaylist.
	 */
	String id = "";
	String title = "";
	String ownerClassName = "";
	PlaylistTrigger trigger = PlaylistTrigger.MANUAL;
	String description = "";
	String url = "";
	String imageUrl = "";
	long lastUpdated;

	Playlist(String folder, List<AudioItem> items) {
		this.folder = folder;
		// Copied, so later changes to the caller's list don't reach this playlist.
		this.items = new ArrayList<AudioItem>(items);
	}

	/**
	 * True when an entry of the track arrays is a feed with its URL: the list is then made by expanding it.
	 */
	static boolean isExpandable(Context context, int typesArrayId, int filesArrayId) {
		Resources resources = context.getResources();
		String[] types = resources.getStringArray(typesArrayId);
		String[] files = resources.getStringArray(filesArrayId);
		// Stops at the shorter array, so unmatched entries are ignored. A feed entry with an empty
		// URL does not count.
		for (int i = 0; i < types.length && i < files.length; i++) {
			if (SourceType.FEED.name().equals(types[i]) && files[i].length() > 0) {
				return true;
			}
		}
		return false;
	}

	/** Nothing to load before a list is used: the lists are made by the playlist manager and the expander. */
	static void ensureLoaded() {
	}

	/** True when other is a list of the same podcast (null: false). */
	public final boolean isSamePlaylist(Playlist other) {
		// Only the ids are compared. Two lists of one podcast match even when their episodes
		// differ.
		return other != null && id.equals(other.id);
	}

	/** True when other is a list of the same podcast with the same items in the same order. */
	public final boolean isSameAs(Playlist other) {
		if (!isSamePlaylist(other) || other.size() != size()) {
			return false;
		}
		for (int i = 0; i < size(); i++) {
			if (!AudioItem.isSameItem(items.get(i), other.items.get(i))) {
				return false;
			}
		}
		return true;
	}

	/** The episode screen the list belongs to, by class name. */
	public final String getOwnerClassName() {
		return ownerClassName;
	}

	/** The simple name of the episode screen's class; a list without one gives a name no class has. */
	public final String getOwnerClassFragment() {
		// Example: "a.b.Episode" gives "Episode". A name with no dot is kept whole, since -1 + 1 =
		// 0.
		return ownerClassName.length() > 0 ? ownerClassName.substring(ownerClassName.lastIndexOf('.') + 1) : "\n";
	}

	/** The podcast's id, the same for each list made of it. */
	public final String getId() {
		return id;
	}

	public final String getTitle() {
		return title;
	}

	/** The list an expansion starts from, whose folder and episode screen the expanded list keeps: this one. */
	public final Playlist getSource() {
		return this;
	}

	/** The order an expanded list plays in: its shuffle mode. */
	public final ShuffleMode getOrder() {
		return shuffleMode;
	}

	/** Where an expanded list's playback stops: its repeat mode. */
	public final RepeatMode getLimit() {
		return repeatMode;
	}

	/** What sets off the list's expansion. */
	public final PlaylistTrigger getTrigger() {
		return trigger;
	}

	public final String getDescription() {
		return description;
	}

	public final String getUrl() {
		return url;
	}

	public final String getImageUrl() {
		return imageUrl;
	}

	public final long getLastUpdated() {
		return lastUpdated;
	}

	public final int size() {
		return items.size();
	}

	public final boolean isValidIndex(int index) {
		return index >= 0 && index < items.size();
	}

	/** The item at index, or null if there is none. */
	public final AudioItem getItem(int index) {
		return isValidIndex(index) ? items.get(index) : null;
	}

	/** The current index, -1 when there is none. */
	public final int getCurrentIndex() {
		return currentIndex;
	}

	public final void setCurrentIndex(int index) {
		currentIndex = index;
	}

	public final boolean isCurrentIndex(int index) {
		// -1 is never current, even while currentIndex is -1.
		return index != -1 && index == currentIndex;
	}

	/** The index of the item, or of the same track, -1 if there is none. */
	public final int indexOf(AudioItem item) {
		for (int i = 0; i < items.size(); i++) {
			if (AudioItem.isSameItem(items.get(i), item)) {
				return i;
			}
		}
		return -1;
	}

	/** The index of the item with that URL, -1 if there is none. */
	public final int indexOfUri(String uri) {
		for (int i = 0; i < items.size(); i++) {
			// Exact string match; an item whose getUri returns null throws NullPointerException.
			if (items.get(i).getUri().equals(uri)) {
				return i;
			}
		}
		return -1;
	}

	/** The URL of the item at index, "" if there is none. */
	public final String getUri(int index) {
		return isValidIndex(index) ? items.get(index).getUri() : "";
	}

	public final AudioItem getCurrentItem() {
		return getItem(currentIndex);
	}

	/** The asset folder its asset tracks are in. */
	public final String getFolder() {
		return folder;
	}

	public final RepeatMode getRepeatMode() {
		return repeatMode;
	}

	public final void setRepeatMode(RepeatMode mode) {
		repeatMode = mode;
	}

	public final ShuffleMode getShuffleMode() {
		return shuffleMode;
	}

	public final void setShuffleMode(ShuffleMode mode) {
		shuffleMode = mode;
	}

	public final PlaybackState getPlayerState() {
		return playerState;
	}

	final void setPlayerState(PlaybackState state) {
		playerState = state;
	}

	/** Steps back one track; the first stays current. */
	public final void previous() {
		// From -1, and even in an empty list, it goes to 0.
		currentIndex = currentIndex > 0 ? currentIndex - 1 : 0;
	}

	/**
	 * Moves to the track that follows: another one at random when shuffling, else the next, after the last the
	 * first only when repeating all. At the end of a track (AUTOMATIC) repeating one track keeps it.
	 * Returns false when no track follows.
	 */
	public final boolean next(NavigationMode mode) {
		int count = items.size();
		if (count == 0) {
			return false;
		}
		// At a track's end, repeating one track keeps the index. A user's next still moves on.
		if (mode == NavigationMode.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex)) {
			return true;
		}
		int index;
		// Draws until the index differs from the current one. With one item whose index is current
		// this could never end, hence count > 1.
		if (shuffleMode == ShuffleMode.SHUFFLE && count > 1) {
			do {
				index = random.nextInt(count);
			} while (index == currentIndex);
		} else {
			// Example: with 3 items and current 2, the index becomes 3, which is >= 3. It wraps to
			// 0 only with ALL_TRACKS; otherwise next returns false and 2 stays current.
			index = currentIndex + 1;
			if (index >= count) {
				if (repeatMode != RepeatMode.ALL_TRACKS) {
					return false;
				}
				index = 0;
			}
		}
		currentIndex = index;
		return true;
	}
}
