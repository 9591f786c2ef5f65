/*
 * Takes loaded metadata for one item and fills the activity's track-info fields from it, then
 * opens the track-info dialog. The wait dialog and the task reference are cleared first. The
 * fields come from the item and the metadata, and the showing flag is set before the dialog opens.
 */
package com.mivorio.dev22397.app212729;

final class InfoCallback implements MetadataCallback {

    InfoCallback(final Podcast4786 podcast, final AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(final TrackMetadata metadata) {
        // Remove the progress dialog, if shown.
        podcast.removeDialog(Podcast4786.DIALOG_TRACK_INFO_WAIT);

        // Reset and refresh the track info.
        Podcast4786.clearTrackInfoTask(podcast);

        podcast.trackInfoTitle = item.getTitle();

        // A null result still opens the dialog, with the title and description taken from the item
        // and blank artist, album and year.
        if (metadata != null) {
            podcast.trackInfoArtist = metadata.getArtist();
            podcast.trackInfoAlbum = metadata.getAlbum();
            podcast.trackInfoYear = metadata.getYear();

        } else {
            podcast.trackInfoArtist = "";
            podcast.trackInfoAlbum = "";
            podcast.trackInfoYear = "";
        }

        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();

        // Update the track information views.
        Podcast4786.resetTrackInfoScroll(podcast);
        podcast.showingTrackInfo = true;
        Podcast4786.clearTrackInfoItem(podcast);

        // Display the track info dialog.
        podcast.showDialog(Podcast4786.DIALOG_TRACK_INFO);
    }

    final Podcast4786 podcast;
    final AudioItem item;
}
