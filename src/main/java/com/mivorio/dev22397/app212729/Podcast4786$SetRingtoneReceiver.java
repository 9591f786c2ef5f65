package com.mivorio.dev22397.app212729;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4786$SetRingtoneReceiver
        extends BroadcastReceiver
{
    final Podcast4786 activity;


    public Podcast4786$SetRingtoneReceiver(Podcast4786 activity)
    {
        this.activity = activity;
    }

    /**
     * Sent when a broadcast arrives from the SetRingtoneService.
     * @param context the context of the broadcast receiver
     * @param intent the broadcast intent
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        // the result of setting a ringtone is not acted upon
        if ("com.mivorio.dev22397.app212729.SetRingtoneService.RINGTONE_SET".equals(action))
        {
        }
        else if ("com.mivorio.dev22397.app212729.SetRingtoneService.ERROR".equals(action))
        {
        }
    }
}
