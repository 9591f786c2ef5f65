package com.mivorio.dev22397.app212729;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4786$PlaylistManagerReceiver
        extends BroadcastReceiver
{
    final Podcast4786 activity;


    public Podcast4786$PlaylistManagerReceiver(Podcast4786 activity)
    {
        this.activity = activity;
    }

    /**
     * Sent when a broadcast arrives from the PlaylistManager.
     * @param context the context of the broadcast receiver
     * @param intent the broadcast intent
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        // did we load the current playlist?
        if ("com.mivorio.dev22397.app212729.Podcast4786.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // if the audio service is playing the old playlist, do the same with the new
            boolean startPlayingNewPlaylist =
                    activity.audioService != null &&
                    (activity.audioService.getPlaylist() == null ||
                     activity.audioService.getPlaylist().isSameAs(activity.playlist));
            TrackListener trackTasksListener = Podcast4786.createTrackListener();
            PlaylistListener playlistTasksListener = activity.getShuffleMode();
            Playlist currentPlaylist = Podcast4786_PlaylistManager.getCurrentPlaylist();
            boolean playlistChanged = currentPlaylist != null;
            // did we load a playlist?
            if (playlistChanged)
            {
                activity.playlist = currentPlaylist;
                // make sure changes to tracks are accounted for
                activity.playlist.setTrackListener(trackTasksListener);
                activity.playlist.setPlaylistListener(playlistTasksListener);
                // show the playlist
                activity.displayPlaylist(activity.playlist);
                activity.setupListView(activity.getListView());
                activity.savePlaylist();
                if (startPlayingNewPlaylist)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.prepare();
                }
                Podcast4786.updateTitle();
                Podcast4786.updateSeekBar();
                Podcast4786.updatePlaybackMode();

                activity.invalidateOptionsMenu();
            }
        }
        // could we not load the current playlist?
        else if ("com.mivorio.dev22397.app212729.Podcast4786.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // start expanding the current playlist
            activity.expandPlaylist();
        }
        // did we expand the current playlist?
        else if ("com.mivorio.dev22397.app212729.Podcast4786.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            // if the audio service is playing the old playlist, do the same with the new
            boolean startPlayingNewPlaylist =
                    activity.audioService != null &&
                    (activity.audioService.getPlaylist() == null ||
                     activity.audioService.getPlaylist().isSameAs(activity.playlist));
            TrackListener trackTasksListener = Podcast4786.createTrackListener();
            PlaylistListener playlistTasksListener = activity.getShuffleMode();
            Playlist currentPlaylist = Podcast4786_PlaylistManager.getCurrentPlaylist();
            boolean playlistChanged = currentPlaylist != null;
            // did we expand a playlist?
            if (playlistChanged)
            {
                activity.playlist = currentPlaylist;
                // make sure changes to tracks are accounted for
                activity.playlist.setTrackListener(trackTasksListener);
                activity.playlist.setPlaylistListener(playlistTasksListener);
                // show the playlist
                activity.displayPlaylist(activity.playlist);
                activity.setupListView(activity.getListView());
                if (startPlayingNewPlaylist)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.prepare();
                }
                Podcast4786.updatePlaybackMode();

                activity.invalidateOptionsMenu();
            }
            // stop showing the refresh progress
            activity.hideRefreshProgress();
        }
        // did an error occur in the playlist manager?
        else if ("com.mivorio.dev22397.app212729.Podcast4786.PlaylistManager.broadcast.ERROR".equals(action))
        {
            String statusPlaylistManager = intent.getStringExtra("com.mivorio.dev22397.app212729.PlaylistManager.extra.STATUS");
            if (statusPlaylistManager != null)
            {
                PlaylistStatus status = PlaylistStatus.valueOf(statusPlaylistManager);
                switch (status)
                {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
        else if ("com.mivorio.dev22397.app212729.Podcast4786.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
        {
        }
    }
}
