/*
 * Starts the holiday request through HolidayUtil.rquestHoliday whenever the holiday alarm action
 * arrives; any other action is ignored.
 */
package com.briveno.calendar.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.briveno.calendar.business.HolidayUtil;

public class HolidayAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("android.briveno.calendar.HolidayAlarm")) {
            HolidayUtil.rquestHoliday(context);
        }
    }
}
