/*
 * Takes stream status for a track, builds the activity's track-info fields from it and opens the
 * track-info dialog. The wait dialog and the task reference are cleared first. Artist, album and
 * year are always blanked, and the description comes from the item.
 */
package com.mivorio.dev22397.app212729;

final class StreamInfoCallback implements StreamInfoListener {
    final Podcast4786 podcast;
    final AudioItem item;

    StreamInfoCallback(final Podcast4786 podcast, final AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(final StreamInfo info) {
        // Remove the progress dialog, if shown.
        podcast.removeDialog(Podcast4786.DIALOG_TRACK_INFO_WAIT);

        // Reset and refresh the track info.
        Podcast4786.clearTrackInfoTask(podcast);

        // Check the metadata results.
        if (info == null ||
                info == StreamInfo.empty()) {
            // A null result, or the shared empty instance (compared by identity), gives only the
            // item title and no stream details.
            podcast.trackInfoTitle = item.getTitle();
            podcast.trackInfoShoutcast = "";

        } else {
            // The platform line separator joins each part below, and none is added after the last
            // line.
            final String newline = System.getProperty("line.separator");

            // Build the name string.
            if (info.getStreamName().length() > 0) {
                // Two separators leave a blank line: the title Morning Show and the stream name
                // Jazz FM become Morning Show, a blank line, then Jazz FM.
                podcast.trackInfoTitle = item.getTitle() +
                        newline + newline + info.getStreamName();

            } else {
                podcast.trackInfoTitle = item.getTitle();
            }

            final StringBuilder metadata =
                    new StringBuilder();

            // Builds five lines. A status of 0 gives the offline text and any other value the
            // online text, followed by current with unique listeners, peak listeners, max
            // listeners and bitrate, each formatted by its string resource.
            metadata.append(
                    (info.getStatus() == 0 ?
                            podcast.getString(R.string.metadata_status_offline) :
                            podcast.getString(R.string.metadata_status_online))).
                    append(newline).
                    append(podcast.getString(
                            R.string.metadata_current_listeners,
                            info.getCurrentListeners(),
                            info.getUniqueListeners())).
                    append(newline).
                    append(podcast.getString(
                            R.string.metadata_peak_listeners,
                            info.getPeakListeners())).
                    append(newline).
                    append(podcast.getString(
                            R.string.metadata_max_listeners,
                            info.getMaxListeners())).
                    append(newline).
                    append(podcast.getString(
                            R.string.metadata_bitrate,
                            info.getBitrate()));

            podcast.trackInfoShoutcast = metadata.toString();
        }

        // Clear string metadata.
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoDescription = item.getDescription();

        // Update the track information views.
        Podcast4786.resetTrackInfoScroll(podcast);
        podcast.showingTrackInfo = true;
        // The activity's item reference is cleared only after the fields are filled, since this
        // callback keeps its own item.
        Podcast4786.clearTrackInfoItem(podcast);

        // Display the track info dialog.
        podcast.showDialog(Podcast4786.DIALOG_TRACK_INFO);
    }
}
