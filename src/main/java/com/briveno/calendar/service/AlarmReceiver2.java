/*
 * Delays an alarm. An "android.briveno.calendar.alarm2" broadcast stores its "delay" extra in the
 * receiver and starts a thread that sleeps that many milliseconds. The thread then opens
 * AlarmAlertActivity with the EventEntity from the same intent's "event" extra, and it reads delay
 * from the receiver field when it runs.
 */
package com.briveno.calendar.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.briveno.calendar.UI.activitys.AlarmAlertActivity;
import com.briveno.calendar.entity.EventEntity;
import com.briveno.calendar.util.BrivenoLog;

public class AlarmReceiver2 extends BroadcastReceiver
{

    private int delay = 10 * 60 * 1000;

    @Override
    public void onReceive( Context context, Intent intent )
    {
        if ( "android.briveno.calendar.alarm2".equals(intent.getAction()) )
        {
            // Bundle.getInt returns 0 when "delay" is absent, in which case the thread waits no
            // time at all. The starting value of 10 × 60 × 1000 = 600000 ms is overwritten on
            // every matching broadcast.
            delay = intent.getExtras().getInt("delay");

            MyThread myThread = new MyThread(intent, context);

            myThread.start();
        }
    }

    class MyThread extends Thread
    {
        private Context  context;
        private Intent   intent;

        public MyThread( Intent intent, Context context )
        {
            this.context = context;
            this.intent = intent;
        }

        @Override
        public void run()
        {
            super.run();
            try
            {
                BrivenoLog.i("sch", "开始延时了。。。。");
                Thread.sleep(delay);
                BrivenoLog.i("sch", "结束延时。。。。。");
                EventEntity event = (EventEntity) intent.getExtras().get("event");
                Intent i = new Intent(context, AlarmAlertActivity.class);
                Bundle vBundle = new Bundle();
                vBundle.putSerializable("event", event);
                i.putExtras(vBundle);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
            catch ( Exception e )
            {
                // Any failure here, such as an interrupted sleep or a missing extra, is only
                // printed, and no alert is shown.
                e.printStackTrace();
            }
        }
    }
}
