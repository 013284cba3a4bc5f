/*
 * On the sendMessage action, texts a share message with the event's title to each comma-separated
 * number in the pInfos extra. Text longer than 70 characters is split into parts. Sent and
 * delivered status are reported through SENT_SMS_ACTION and DELIVERED_SMS_ACTION broadcasts, which
 * this receiver does not handle.
 */
package com.briveno.calendar.receiver;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import com.briveno.calendar.entity.EventEntity;

import java.util.List;

/**
 * 发送短信接收
 */
public class SendMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.briveno.calendar.sendMessage".equals(intent.getAction())) {
            String vNumber = (String) intent.getSerializableExtra("pInfos");//得到号码拼接串
            EventEntity vEvent = (EventEntity) intent.getSerializableExtra("pEvent");
            // Stays empty when no event is attached, and the empty text is still sent.
            String messageText = "";
            if (vEvent != null) {
                messageText = "您的好友分享日程：" + vEvent.Title + "【彩历】下载：http://www.app-download.example/Calendar.apk";
            }
            //为消息的发送设置一个PendingIntent。该PendingIntent返回一个发送状态代码
            Intent sentIntent = new Intent("SENT_SMS_ACTION");
            PendingIntent sentPI = PendingIntent.getBroadcast(context, 0, sentIntent, 0);

            //为消息的送达设置一个PendingIntent。该PendingIntent返回一个送达状态代码
            Intent deliverIntent = new Intent("DELIVERED_SMS_ACTION");
            PendingIntent deliverPI = PendingIntent.getBroadcast(context, 0, deliverIntent, 0);
            // The service centre address is null: the phone's default centre (not the phone's own number).
            SmsManager sendManager = SmsManager.getDefault();
            // Each comma-separated piece is one recipient; a string with no comma gives a single
            // number.
            String[] vNum = vNumber.split(",");
            if (vNum != null && vNum.length > 0) {
                for (int i = 0; i < vNum.length; i++) {
                    try {
                        // 70 characters is the limit of a single SMS in UCS-2 encoding, which
                        // Chinese text needs. Each part from divideMessage goes out as its own
                        // message.
                        if (messageText.length() > 70) {
                            // 分割信息的内容
                            //超过字数长短信发送和变为多条短信发送
                            List<String> msgs = sendManager.divideMessage(messageText);
                            for (String msg : msgs) {
                                sendManager.sendTextMessage(vNum[i], null, msg, sentPI, deliverPI);
                            }
                        } else {
                            sendManager.sendTextMessage(vNum[i], null, messageText, sentPI, deliverPI);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
