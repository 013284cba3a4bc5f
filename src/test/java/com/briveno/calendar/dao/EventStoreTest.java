/*
 * Tests AllAgendaOp against the app's database under Robolectric. The first test sets every field
 * of an EventEntity to a non-default value, inserts it and reads it back by the returned id. The
 * second inserts two money entries marked for sync, edits the description of one, and checks that
 * getSyncMoney returns that entry with both its old amount and its new text.
 */
package com.briveno.calendar.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.briveno.calendar.business.AllAgendaOp;
import com.briveno.calendar.entity.EventEntity;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The event store: an EventEntity saved through AllAgendaOp and read back with every field. */
@RunWith(RobolectricTestRunner.class)
public class EventStoreTest {

    @Test public void eventRoundTripKeepsEveryField() {
        // Each field gets a distinct, non-default value, so a value written to or read from the
        // wrong column shows up as a mismatch.
        EventEntity e = new EventEntity();
        e.Title = "开会";
        e.Path = "/sdcard/DCIM/a.jpg";
        e.PathType = 1;
        e.Phone = "13800000000";
        e.Isnoyear = 1;
        e.Birthday = 1;
        e.Jnr = 1;
        e.Suishouji = 1;
        e.BeforTime = 15;
        e.Round = 5;
        e.OutMoney = 12.5;
        e.InMoney = 3.25;
        e.AllDay = 1;
        e.Place = "会议室";
        e.Descpriton = "带电脑";
        e.MoneyDesc = "午饭";
        e.RemindTime = "2014-05-01 09:30";
        e.LunarRemindTime = "2014-04-03 09:30";
        e.IsSync = 1;
        e.CreateTime = "2014-05-01 08:00:00";
        e.ModifyTime = "2014-05-01 08:00:00";

        AllAgendaOp op = AllAgendaOp.getInstance(null, RuntimeEnvironment.getApplication());
        // InsertAgenda returns the new row's id, which must be positive.
        int nid = op.InsertAgenda(e);
        assertTrue(nid > 0);
        List<EventEntity> back = op.getAgendaByNid(nid);
        assertEquals(1, back.size());
        EventEntity r = back.get(0);
        // Id comes from the store itself, not from the entity passed in.
        assertEquals(nid, r.Id);
        assertEquals(e.Title, r.Title);
        assertEquals(e.Path, r.Path);
        assertEquals(e.PathType, r.PathType);
        assertEquals(e.Phone, r.Phone);
        assertEquals(e.Isnoyear, r.Isnoyear);
        assertEquals(e.Birthday, r.Birthday);
        assertEquals(e.Jnr, r.Jnr);
        assertEquals(e.Suishouji, r.Suishouji);
        assertEquals("stored under E_Key.BeforeTime, read into BeforTime", 15, r.BeforTime);
        assertEquals(e.Round, r.Round);
        // A delta of 0 is exact on purpose: 12.5 and 3.25 are exactly representable in binary, so
        // a correct store gives them back unchanged.
        assertEquals(e.OutMoney, r.OutMoney, 0);
        assertEquals(e.InMoney, r.InMoney, 0);
        assertEquals(e.AllDay, r.AllDay);
        assertEquals(e.Place, r.Place);
        assertEquals(e.Descpriton, r.Descpriton);
        assertEquals(e.MoneyDesc, r.MoneyDesc);
        assertEquals(e.RemindTime, r.RemindTime);
        assertEquals(e.LunarRemindTime, r.LunarRemindTime);
        assertEquals(e.IsSync, r.IsSync);
        assertEquals(e.CreateTime, r.CreateTime);
    }

    @Test public void anEditedBillComesWholeToTheCloudSync() {
        AllAgendaOp op = AllAgendaOp.getInstance(null, RuntimeEnvironment.getApplication());
        EventEntity lunch = new EventEntity();
        lunch.OutMoney = 12.5;
        lunch.IsSync = 1;
        // The id is kept on lunch so modifyAgendaForOneDay can find that same row again.
        lunch.Id = op.InsertAgenda(lunch);
        EventEntity pay = new EventEntity();
        pay.InMoney = 100;
        pay.IsSync = 1;
        op.InsertAgenda(pay);
        // Only MoneyDesc changes. OutMoney must still be 12.5 afterwards, which shows the edit
        // kept the rest of the bill.
        lunch.MoneyDesc = "午饭";
        assertTrue(op.modifyAgendaForOneDay(lunch));
        List<EventEntity> sync = op.getSyncMoney();
        // Both synced entries come back. The edited one is first at index 0, the order in which
        // the two were inserted.
        assertEquals(2, sync.size());
        assertEquals(lunch.Id, sync.get(0).Id);
        assertEquals(12.5, sync.get(0).OutMoney, 0);
        assertEquals("午饭", sync.get(0).MoneyDesc);
    }
}
