package com.mivorio.dev22397.app212729;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Podcast4786$AudioServiceReceiver
        extends BroadcastReceiver
{
    final Podcast4786 activity;


    public Podcast4786$AudioServiceReceiver(Podcast4786 activity)
    {
        this.activity = activity;
    }

    /**
     * Sent when a broadcast arrives from the AudioService
     * @param context the context of the broadcast receiver
     * @param intent the broadcast intent
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // only react if the current playlist is playing
        if (activity.isCurrentPlaylistPlaying())
        {
            // handle the state changed broadcast being sent
            if ("com.mivorio.dev22397.app212729.broadcast.STATE_CHANGED".equals(action))
            {
                String stateName = intent.getStringExtra("com.mivorio.dev22397.app212729.extra.STATE");
                int playerTypeId = intent.getIntExtra("com.mivorio.dev22397.app212729.extra.PLAYER_TYPE", 0);
                // refresh the list
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
            // handle the position changed broadcast being sent
            else if ("com.mivorio.dev22397.app212729.broadcast.POSITION_CHANGED".equals(action))
            {
                if (activity.seekBar != null)
                {
                    int millisecondsRemaining = intent.getIntExtra("com.mivorio.dev22397.app212729.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(millisecondsRemaining);
                    // show the current position in the seek bar
                    activity.setSeekBarText(activity.millisecondsToSeconds(millisecondsRemaining));
                }
                else
                {
                    Podcast4786.updateSeekBar();
                }
            }
            // handle a change in the now-playing text
            else if ("com.mivorio.dev22397.app212729.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                Podcast4786.showNowPlaying();
            }
            // handle a change in the playing track
            else if ("com.mivorio.dev22397.app212729.broadcast.TRACK_CHANGED".equals(action))
            {
            }
            // did an error occur playing the audio stream?
            else if ("com.mivorio.dev22397.app212729.broadcast.ERROR".equals(action))
            {
                // read the error message
                String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app212729.extra.ERROR_MESSAGE");
                // show the user what's wrong
                if (errorMessage != null)
                    activity.playing(errorMessage);
            }
        }
    }
}
