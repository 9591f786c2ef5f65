package com.mivorio.dev22397.app212729;

/**
 * Shows the track info dialog with only the item's title and description; every metadata field is
 * left empty.
 */
final class InfoRunnable implements Runnable {
    final Podcast4786 podcast;
    final AudioItem item;

    InfoRunnable(final Podcast4786 podcast, final AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void run() {
        // Remove the progress dialog, if shown.
        podcast.removeDialog(Podcast4786.DIALOG_TRACK_INFO_WAIT);

        // Reset and refresh the track info.
        Podcast4786.clearTrackInfoTask(podcast);
        Podcast4786.clearTrackInfoItem(podcast);

        // Set the title.

        podcast.trackInfoTitle = item.getTitle();

        // These are reset explicitly so values from an earlier lookup never carry over.
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();

        // Update the track information views.
        Podcast4786.resetTrackInfoScroll(podcast);
        podcast.showingTrackInfo = true;
        podcast.showDialog(Podcast4786.DIALOG_TRACK_INFO);
    }
}
