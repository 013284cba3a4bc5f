/*
 * Turns an "android.briveno.calendar.alarm" broadcast into the alarm screen. It reads the
 * EventAgenda stored under the "event" extra and, unless that event's type is 5, starts
 * AlarmAlertActivity with the same event.
 */
package com.briveno.calendar.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.briveno.calendar.UI.activitys.AlarmAlertActivity;
import com.briveno.calendar.entity.EventAgenda;

public class AlarmReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive( Context context, Intent intent )
    {
        if ( "android.briveno.calendar.alarm".equals(intent.getAction()) )
        {
            EventAgenda event = (EventAgenda) intent.getExtras().get("event");

            if ( event != null )
            {
                if ( event.getType() != 5 )
                {
                    Intent i = new Intent(context, AlarmAlertActivity.class);
                    Bundle vBundle = new Bundle();
                    vBundle.putSerializable("event", event);
                    i.putExtras(vBundle);
                    // Required because the start comes from a receiver context, which is not an
                    // activity and has no task of its own.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                }
            }
        }
    }
}
