/*
 * Checks the ticket reminder across three ticks: at 06:54 with today saved, at 06:55 with only
 * tomorrow saved, and at 06:55 with both days saved. Only the last tick must start the ticket
 * alert. Each saveChunYun call replaces the saved day list. tick drains the main looper so the
 * receiver's started activities are queued before ticketAlert reads them. The alert intent then
 * builds the alert page, and that page's dialog's neutral button must start the ticket reminders
 * screen.
 */
package com.briveno.calendar.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.briveno.calendar.entity.EventEntity;
import com.briveno.calendar.start.AppHost;
import com.briveno.calendar.ui.activitys.stroke.AlarmAlertActivity;
import com.briveno.calendar.ui.activitys.trainticketsremind.CalendarTrainTicketActivity;
import com.briveno.calendar.utils.Utils;

import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * On a saved train-ticket reminder day, the minute tick (ResetEventReceiver, registered by the
 * application) raises the ticket alert at 06:55, and the alert opens the ticket reminders.
 */
@RunWith(RobolectricTestRunner.class)
public class TicketReminderAlertTest {
	/**
	 * The default zone as it was when the test object was built; restoreZone sets it back after
	 * the test so a zone set during the test does not reach later tests.
	 */
	private final TimeZone mZone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(mZone);
	}

	@Test
	public void aSavedDayAlertsAt0655AndTheAlertOpensTheTicketReminders() {
		Application vApp = RuntimeEnvironment.getApplication();

		AppHost.clockAt(6, 54);
		Utils.saveChunYun(vApp, Arrays.asList(String.format("%tF", Calendar.getInstance())));
		tick(vApp);
		assertNull("no alert before 06:55", ticketAlert(vApp));

		AppHost.clockAt(6, 55);
		Calendar vOther = Calendar.getInstance();
		vOther.add(Calendar.DAY_OF_MONTH, 1);
		Utils.saveChunYun(vApp, Arrays.asList(String.format("%tF", vOther)));
		tick(vApp);
		assertNull("no alert on a day not saved", ticketAlert(vApp));

		// Today is saved here alongside another day, so a list of several days must still match
		// today at 06:55.
		Utils.saveChunYun(vApp, Arrays.asList(String.format("%tF", Calendar.getInstance()), String.format("%tF", vOther)));
		tick(vApp);
		Intent vAlert = ticketAlert(vApp);
		assertEquals(AlarmAlertActivity.class.getName(), vAlert.getComponent().getClassName());

		AppHost.alarmSound();
		AppHost.top(AlarmAlertActivity.class);
		AlarmAlertActivity vAlertPage = Robolectric.buildActivity(AlarmAlertActivity.class, vAlert).setup().get();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick(); // 查看详情
		// The click's work is posted to the main looper; idling it lets the page's started
		// activity be recorded before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(CalendarTrainTicketActivity.class.getName(),
				shadowOf(vAlertPage).getNextStartedActivity().getComponent().getClassName());
	}

	/** The ticket alert the ticks started, or null: the event store is shared with other tests, whose events may alert at this minute too. */
	private static Intent ticketAlert(Application pApp) {
		Intent vAlert = null;
		// Every started activity is popped, not just the first, so leftovers from this tick cannot
		// reach the next check; if several match, the last one is kept.
		for (Intent i = shadowOf(pApp).getNextStartedActivity(); i != null; i = shadowOf(pApp).getNextStartedActivity()) {
			if ("亲！请记得订火车票哟！".equals(((EventEntity) i.getSerializableExtra("event")).Title)) {
				vAlert = i;
			}
		}
		return vAlert;
	}

	private static void tick(Application pApp) {
		pApp.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
