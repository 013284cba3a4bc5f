package com.briveno.calendar.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import com.briveno.calendar.business.AllAgendaOp;
import com.briveno.calendar.entity.EventEntity;
import com.briveno.calendar.start.AppHost;
import com.briveno.calendar.ui.activitys.stroke.AlarmAlertActivity;
import com.briveno.calendar.utils.Lunar;
import com.briveno.calendar.utils.Utils;
import java.util.Calendar;
import java.util.Set;
import java.util.TreeSet;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The reminder engine on the minute tick: each repeat rule on a day it fires and one it doesn't. */
@RunWith(RobolectricTestRunner.class)
public class ResetEventReceiverTest {
    /** The titles this test saved (the store may hold other tests' events: its helper is static). */
    private static final Set<String> titles = new TreeSet<String>();

    @Test public void eachRepeatRuleAlertsOnlyOnItsDaysAtItsMinute() throws Exception {
        AppHost.sdCard();
        Calendar now = Calendar.getInstance();
        if (now.get(Calendar.SECOND) > 50) {
            Thread.sleep((61 - now.get(Calendar.SECOND)) * 1000L);
            now = Calendar.getInstance();
        }
        Calendar month = shift(now, Calendar.MONTH, -1);
        while (month.get(Calendar.DAY_OF_MONTH) != now.get(Calendar.DAY_OF_MONTH)) {
            month.add(Calendar.MONTH, -1);
        }
        save("今天一次", now, 0);
        save("昨天一次", shift(now, Calendar.DATE, -1), 0);
        save("每天", shift(now, Calendar.DATE, -10), 1);
        save("每天早一分钟", shift(shift(now, Calendar.DATE, -10), Calendar.MINUTE, -1), 1);
        save("每周", shift(now, Calendar.DATE, -7), 7);
        save("每周差一天", shift(now, Calendar.DATE, -8), 7);
        save("每月", month, 30);
        save("每月差一天", shift(month, Calendar.DATE, -1), 30);
        save("每年", shift(now, Calendar.YEAR, -1), 365);
        save("每年差一月", month, 365);
        lunar("农历每年", now, now);
        lunar("农历每年明天", now, shift(now, Calendar.DATE, 1));
        EventEntity note = event("随手记", now, 0);
        note.Suishouji = 1;
        insert(note);

        AppHost.timeTick();
        Application app = RuntimeEnvironment.getApplication();
        Set<String> alerted = new TreeSet<String>();
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
            assertEquals(AlarmAlertActivity.class.getName(), i.getComponent().getClassName());
            alerted.add(((EventEntity) i.getSerializableExtra("event")).Title);
        }
        alerted.retainAll(titles);
        assertEquals(new TreeSet<String>(java.util.Arrays.asList("今天一次", "每天", "每周", "每月", "每年", "农历每年")), alerted);
    }

    /** Deletes this test's events: they repeat at this minute, and later tests share the store. */
    @After public void deleteSaved() {
        AllAgendaOp op = AllAgendaOp.getInstance(null, RuntimeEnvironment.getApplication());
        for (EventEntity e : op.getRemindAgendaByDayToDay(null, null)) {
            if (e.Title != null && titles.contains(e.Title)) {
                op.deleteAgenda(e, false);
            }
        }
    }

    private static Calendar shift(Calendar c, int field, int by) {
        Calendar s = (Calendar) c.clone();
        s.add(field, by);
        return s;
    }

    private static void save(String title, Calendar at, int round) {
        insert(event(title, at, round));
    }

    /** An event reminded at the time with the repeat rule. */
    private static EventEntity event(String title, Calendar at, int round) {
        EventEntity e = new EventEntity();
        e.Title = title;
        e.Suishouji = 10;
        e.Round = round;
        e.RemindTime = String.format("%tF %<tT", at);
        e.CreateTime = e.RemindTime;
        e.ModifyTime = e.RemindTime;
        return e;
    }

    private static void insert(EventEntity e) {
        titles.add(e.Title);
        AllAgendaOp.getInstance(null, RuntimeEnvironment.getApplication()).InsertAgenda(e);
    }

    /** A yearly event picked as lunar in New, on the lunar day of `day`: its label as New writes it; a year ago at this minute. */
    private static void lunar(String title, Calendar now, Calendar day) {
        Lunar l = new Lunar(day.getTime());
        EventEntity e = event(title, shift(now, Calendar.YEAR, -1), 365);
        e.LunarRemindTime = Utils.getLunarYear(l.getLunarYear()) + l.getLunarMonthString() + "月" + l.getLunarDayString();
        insert(e);
    }
}
