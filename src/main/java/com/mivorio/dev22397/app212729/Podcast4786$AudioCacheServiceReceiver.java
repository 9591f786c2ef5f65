package com.mivorio.dev22397.app212729;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast4786$AudioCacheServiceReceiver
        extends BroadcastReceiver
{
    final Podcast4786 activity;


    public Podcast4786$AudioCacheServiceReceiver(Podcast4786 activity)
    {
        this.activity = activity;
    }

    /**
     * Sent when a broadcast arrives from the AudioCache
     * @param context the context of the broadcast receiver
     * @param intent the broadcast intent
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Podcast4786.updatePlaybackMode();
        String action = intent.getAction();

        // refresh the list when the status of a download changed
        if ("com.mivorio.dev22397.app212729.AudioCache.broadcast.STATUS_CHANGE".equals(action))
        {
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
        else if ("com.mivorio.dev22397.app212729.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                 "com.mivorio.dev22397.app212729.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
        {
            final String fromUri = intent.getStringExtra("com.mivorio.dev22397.app212729.extra.FROM_URI");

            if (fromUri != null &&
                fromUri.length() > 0)
            {
                // find the index of the Uri that was downloaded
                int trackIndex = -1;
                if (activity.playlist != null)
                    trackIndex = activity.playlist.indexOf(fromUri);
                // only start playing if: (1) the track was found and (2) we were asked to start playing
                if (trackIndex != -1 &&
                        intent.getBooleanExtra("com.mivorio.dev22397.app212729.extra.AUTOPLAY", false))
                {
                    if (activity.audioService != null)
                    {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.prepare();
                        activity.audioService.setPlaybackMode(Podcast4786.updatePlaybackMode());
                    }

                    // tell the audio service to start playing the requested track
                    Intent playIntent = new Intent("com.mivorio.dev22397.app212729.audio.action.PLAY", null,
                                                   activity, AudioService.class);
                    playIntent.putExtra("com.mivorio.dev22397.app212729.extra.TRACK_INDEX", trackIndex);
                    playIntent.putExtra("com.mivorio.dev22397.app212729.extra.PLAYER_TYPE", 2);
                    activity.startService(playIntent);
                    // and show the play/pause state service
                    activity.startPlayerService();
                }
            }
        }
        else if ("com.mivorio.dev22397.app212729.AudioCache.broadcast.DELETED".equals(action))
        {
            final String fromUri = intent.getStringExtra("com.mivorio.dev22397.app212729.extra.FROM_URI");
            if (fromUri != null &&
                    fromUri.length() > 0)
            {
                // find the index of the Uri that was deleted
                int trackIndex = -1;
                if (activity.playlist != null)
                    trackIndex = activity.playlist.indexOf(fromUri);
                // only notify the user if the deleted track was in the playlist
                if (trackIndex != -1)
                    Toast.makeText(activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG)
                            .show();
            }
        }
        else if ("com.mivorio.dev22397.app212729.AudioCache.broadcast.LOADED".equals(action))
        {
            final String cacheFilename = intent.getStringExtra("com.mivorio.dev22397.app212729.extra.FILENAME");
            if (cacheFilename != null &&
                    cacheFilename.equals("Podcast4786_cache.dat"))
            {
                activity.setIconForCurrentPlaylist();
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
        else if ("com.mivorio.dev22397.app212729.AudioCache.broadcast.CANCELLED".equals(action))
        {
        }
        else if ("com.mivorio.dev22397.app212729.AudioCache.broadcast.ERROR".equals(action))
        {
            final String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app212729.extra.ERROR_MESSAGE");
            if (errorMessage != null &&
                    errorMessage.length() > 0)
                Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG)
                        .show();
        }
    }
}
