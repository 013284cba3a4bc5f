/*
 * Shows a second, delayed alert. On the alarm2 action it reads the delay in milliseconds from the
 * extras and starts a thread that sleeps that long, then opens AlarmAlertActivity with the event
 * from the same intent.
 */
package com.briveno.calendar.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.briveno.calendar.entity.EventEntity;
import com.briveno.calendar.ui.activitys.stroke.AlarmAlertActivity;

/**
 * 用于2次延时提醒
 */
public class AlarmReceiver2 extends BroadcastReceiver {
    /**
     * The default is 600000 ms (10 minutes). onReceive overwrites it on every matching broadcast,
     * and Bundle.getInt gives 0 when the delay extra is missing.
     */
    private int delay = 1000 * 60 * 10;

    @Override
    public void onReceive(Context context, Intent intent) {

        if ("android.briveno.calendar.alarm2".equals(intent.getAction())) {
            delay = intent.getExtras().getInt("delay");
            MyThread myThread = new MyThread(intent, context);
            myThread.start();
        }
    }

    class MyThread extends Thread {

        private Context context;
        private Intent intent;

        public MyThread(Intent intent, Context context) {
            this.context = context;
            this.intent = intent;
        }

        @Override
        public void run() {
            super.run();
            try {
                // The thread reads the outer delay field when it runs. Any exception, including a
                // failed cast of the event, is only printed.
                Thread.sleep(delay);

                EventEntity event = (EventEntity) intent.getExtras().get("event");
                Intent i = new Intent(context, AlarmAlertActivity.class);
                Bundle vBundle = new Bundle();
                vBundle.putSerializable("event", event);
                i.putExtras(vBundle);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
