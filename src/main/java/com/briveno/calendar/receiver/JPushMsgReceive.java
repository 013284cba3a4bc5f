/*
 * Handles broadcasts from the JPush SDK: it logs every intent with its extras, reports opened
 * notifications back to JPush and opens HomeCalendarActivity for them. Registration IDs, custom
 * messages, received notifications and rich-push callbacks are only logged, and unknown actions
 * are logged as unhandled.
 */
package com.briveno.calendar.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.briveno.calendar.ui.activitys.HomeCalendarActivity;
import com.briveno.calendar.utils.LoggUtils;

/**
 * 自定义接收器
 */
public class JPushMsgReceive extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        LoggUtils.debug("[MyReceiver] onReceive - " + intent.getAction()
                + "; extras= " + printBundle(bundle));

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            LoggUtils.debug("[MyReceiver] 接收Registration Id = " + regId);

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            LoggUtils.debug("[MyReceiver] 接收到推送下来的自定义消息= " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            LoggUtils.debug("[MyReceiver] 接收到推送下来的通知");
            // The notification ID is stored as an int, so it is read with getInt rather than
            // getString.
            int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            LoggUtils.debug("[MyReceiver] 接收到推送下来的通知的ID= " + notifactionId);

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) // 通知唤起
        {
            LoggUtils.debug("[MyReceiver] 用户点击打开了通知");
            // Tells JPush which message was opened, using the message ID from the extras.
            JPushInterface.reportNotificationOpened(context, bundle.getString(JPushInterface.EXTRA_MSG_ID));
            // 打开自定义的Activity
            Intent i = new Intent(context, HomeCalendarActivity.class);
            // All push extras are forwarded so HomeCalendarActivity can read them. setFlags
            // replaces any existing flags, and the new-task flag is required when starting from a
            // receiver.
            i.putExtras(bundle);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);

        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            LoggUtils.debug("[MyReceiver] 用户收到到RICH PUSH CALLBACK= " + bundle.getString(JPushInterface.EXTRA_EXTRA));

        } else {
            LoggUtils.debug("[MyReceiver] Unhandled intent = " + intent.getAction());
        }

    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            // Only the notification ID is read as an int. Every other value goes through
            // getString, which gives null for non-string values, so such entries log as null.
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }


}
