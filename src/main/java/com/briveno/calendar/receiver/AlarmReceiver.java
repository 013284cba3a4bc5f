/*
 * Turns the alarm broadcast into an alert: the EventAgenda carried in the extras is passed on to
 * AlarmAlertActivity, except for events of type 5, which end without any alert.
 */
package com.briveno.calendar.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.briveno.calendar.entity.EventAgenda;
import com.briveno.calendar.ui.activitys.stroke.AlarmAlertActivity;

/**
 * 提醒闹钟的广播接收器
 */
public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        if ("android.briveno.calendar.alarm".equals(intent.getAction())) {

            EventAgenda event = (EventAgenda) intent.getExtras().get("event");
            if (event != null) {
                if (event.getType() == 5) {
                    return;
                }
                Intent i = new Intent(context, AlarmAlertActivity.class);
                Bundle vBundle = new Bundle();
                vBundle.putSerializable("event", event);
                i.putExtras(vBundle);
                // A receiver has no activity task of its own, so the new-task flag is needed to
                // start an activity from its context.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        }
    }
}
