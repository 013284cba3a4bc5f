/*
 * Drives the app's push receiver the way the JPush service would. Each broadcast goes through
 * push, which drains the main looper so the receiver has run before anything is checked. The
 * registration, custom-message and notification-received broadcasts are checked only through the
 * receiver's log lines under the app's tag, and they must start no activity. The
 * opened-notification broadcast must start the home screen and carry the message id over.
 */
package com.briveno.calendar.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import com.briveno.calendar.ui.activitys.HomeCalendarActivity;
import cn.jpush.android.api.JPushInterface;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Push messages (E §1): the JPush service's broadcasts reach the manifest's receiver; an opened notification opens home. */
@RunWith(RobolectricTestRunner.class)
public class JPushMsgReceiveTest {

    @Test public void pushBroadcastsAreHandledAndAnOpenedNotificationOpensHome() {
        Application app = RuntimeEnvironment.getApplication();
        push(app, new Intent(JPushInterface.ACTION_REGISTRATION_ID).putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "0a1b2c"));
        push(app, new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_MESSAGE, "今天立冬"));
        push(app, new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7));
        List<String> logged = new ArrayList<String>();
        // ShadowLog keeps every log call made during the test, so this gathers what the receiver
        // wrote; the list goes into each assertion message to show what was logged instead.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BrivenoCalendar")) {
            logged.add(item.msg);
        }
        assertTrue(logged.toString(), logged.contains("[MyReceiver] 接收Registration Id = 0a1b2c"));
        assertTrue(logged.toString(), logged.contains("[MyReceiver] 接收到推送下来的自定义消息= 今天立冬"));
        assertTrue(logged.toString(), logged.contains("[MyReceiver] 接收到推送下来的通知的ID= 7"));
        // The started-activity queue is empty here, so the intent read after the next broadcast
        // can only come from the opened notification.
        assertNull("only an opened notification opens a screen", shadowOf(app).getNextStartedActivity());

        push(app, new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra(JPushInterface.EXTRA_MSG_ID, "m42")
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7));
        Intent home = shadowOf(app).getNextStartedActivity();
        assertNotNull("home is not opened", home);
        assertEquals(HomeCalendarActivity.class.getName(), home.getComponent().getClassName());
        // The whole flag word is compared, so any flag besides FLAG_ACTIVITY_NEW_TASK fails the
        // test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, home.getFlags());
        assertEquals("m42", home.getStringExtra(JPushInterface.EXTRA_MSG_ID));
        assertEquals("notification opened: m42", ShadowLog.getLogsForTag("JPushInterface").get(0).msg);
    }

    /** As the JPush service sends them: to the app's package, in its category. */
    private static void push(Application app, Intent intent) {
        app.sendBroadcast(intent.addCategory(app.getPackageName()).setPackage(app.getPackageName()));
        // Delivery is posted to the main looper; idling it runs the receiver before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
