package com.briveno.calendar.ui.activitys;

import static com.briveno.calendar.ui.activitys.AppStart.dayBoxTexts;
import static com.briveno.calendar.ui.activitys.AppStart.launchHome;
import static com.briveno.calendar.ui.activitys.AppStart.tapDay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import com.briveno.calendar.R;
import com.briveno.calendar.start.AppHost;
import com.briveno.calendar.business.AllAgendaOp;
import com.briveno.calendar.entity.EventEntity;
import com.briveno.calendar.ui.activitys.billing.NotesMoneyActivity;
import com.briveno.calendar.ui.activitys.dobandary.MonthDaySelect;
import com.briveno.calendar.ui.customControl.WheelView;
import calendarserver.CalendarServer;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Bills (D-bills B1-B5): menu "bills" -> billing.NotesMoneyActivity and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class BillsTest {
    private CalendarServer server;

    @Before public void start() throws Exception {
        server = AppStart.startServer();
    }

    @After public void stop() {
        AppStart.stopServer(server);
    }

    @Test public void recordABillWithDateAndPhotoAndTheDayBoxListsIt() throws Exception {
        HomeCalendarActivity home = launchHome();
        NotesMoneyActivity notes = openBills(home);

        notes.findViewById(R.id.notes_ok).performClick();
        assertEquals("收入与支出不能同时为空！", ShadowToast.getTextOfLatestToast());
        type(notes, R.id.money_in_edit, ".5");
        notes.findViewById(R.id.notes_ok).performClick();
        assertEquals("请输入合法数字!", ShadowToast.getTextOfLatestToast());
        assertEquals("", AppStart.text(notes, R.id.money_in_edit));

        Calendar today = Calendar.getInstance();
        int d = today.get(Calendar.DAY_OF_MONTH) == 10 ? 11 : 10;
        type(notes, R.id.money_in_edit, "100");
        type(notes, R.id.money_out_edit, "20.5");
        type(notes, R.id.money_desc_edit, "工资和午饭");
        notes.findViewById(R.id.money_time_btn).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(notes).getNextStartedActivityForResult();
        assertEquals(9031, asked.requestCode);
        MonthDaySelect picker = AppStart.open(MonthDaySelect.class, asked.intent);
        ((WheelView) picker.findViewById(R.id.day)).setCurrentItem(d - 1);
        picker.findViewById(R.id.btn_datetime_sure).performClick();
        shadowOf(notes).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals(String.format("%tY年%<tm月%d日", today, d).replace("年0", "年"), AppStart.text(notes, R.id.money_time_btn));

        // the photo: the camera writes its picture where the app asked
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppHost.MediaStoreProvider media = AppHost.mediaStore();
        notes.findViewById(R.id.money_photo_btn).performClick();
        AlertDialog choose = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView choices = choose.getListView();
        assertEquals(notes.getString(R.string.take_photo), choices.getAdapter().getItem(0));
        choices.performItemClick(choices.getChildAt(0), 0, 0);
        asked = shadowOf(notes).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
        String photo = media.path((Uri) asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(notes).receiveResult(asked.intent, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, notes.findViewById(R.id.delete_image_show).getVisibility());

        notes.findViewById(R.id.notes_ok).performClick();
        assertEquals("已完成", ShadowToast.getTextOfLatestToast());
        Calendar day = (Calendar) today.clone();
        day.set(Calendar.DAY_OF_MONTH, d);
        List<EventEntity> saved = AllAgendaOp.getInstance(null, notes).getAgendaDayForDay(day.getTime(), 2);
        assertEquals(1, saved.size());
        EventEntity bill = saved.get(0);
        assertEquals(100, bill.InMoney, 0);
        assertEquals(20.5, bill.OutMoney, 0);
        assertEquals("工资和午饭", bill.MoneyDesc);
        assertEquals(photo, bill.Path);
        assertTrue(new File(bill.Path).exists());
        assertNull("the refused saves stored nothing", AllAgendaOp.getInstance(null, notes).getAgendaDayForDay(today.getTime(), 2));

        tapDay(home, today, d);
        AppStart.waitForDayBox(home);
        List<String> rows = dayBoxTexts(home);
        assertTrue(rows.toString(), rows.contains("收入：100.00") && rows.contains("支出：20.50"));
    }

    @Test public void aBillRowInTheDayBoxOpensItForEditingAndDeleting() {
        Calendar today = Calendar.getInstance();
        int nid = saveBill(today, 100, 20.5, "工资和午饭");
        HomeCalendarActivity home = launchHome();

        NotesMoneyActivity edit = openBillRow(home, "支出：20.50");
        assertEquals("100.00", AppStart.text(edit, R.id.money_in_edit));
        assertEquals("20.50", AppStart.text(edit, R.id.money_out_edit));
        assertEquals("工资和午饭", AppStart.text(edit, R.id.money_desc_edit));
        assertEquals(View.GONE, edit.findViewById(R.id.notes_ok).getVisibility());
        assertEquals(View.GONE, edit.findViewById(R.id.id_modi_money).getVisibility());
        type(edit, R.id.money_out_edit, "30");
        assertEquals(View.VISIBLE, edit.findViewById(R.id.id_modi_money).getVisibility());
        edit.findViewById(R.id.id_modi_money).performClick();
        assertEquals("修改完成", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isFinishing());
        List<EventEntity> saved = AllAgendaOp.getInstance(null, edit).getAgendaByNid(nid);
        assertEquals(30, saved.get(0).OutMoney, 0);
        assertEquals(100, saved.get(0).InMoney, 0);
        assertEquals(String.format("%tF", today), saved.get(0).CreateTime.substring(0, 10));

        tapDay(home, today, today.get(Calendar.DAY_OF_MONTH));
        AppStart.waitForDayBox(home);
        NotesMoneyActivity delete = openBillRow(home, "支出：30.00");
        delete.findViewById(R.id.id_delete_money).performClick();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("是否删除记账？", shadowOf(ask).getMessage());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppStart.idle(0);
        assertTrue(delete.isFinishing());
        assertNull(AllAgendaOp.getInstance(null, delete).getAgendaByNid(nid));
        tapDay(home, today, today.get(Calendar.DAY_OF_MONTH));
        AppStart.waitForDayBox(home);
        assertFalse(dayBoxTexts(home).contains("支出：30.00"));
    }

    /** Home's bottom icon -> MenuActivity -> "bills". */
    static NotesMoneyActivity openBills(HomeCalendarActivity home) {
        home.findViewById(R.id.money_txt_icon_id).performClick();
        MenuActivity menu = AppStart.open(MenuActivity.class, shadowOf(home).getNextStartedActivityForResult().intent);
        menu.findViewById(R.id.menu_money_ll).performClick();
        Intent started = shadowOf(menu).getNextStartedActivity();
        assertNotNull(started);
        return AppStart.open(NotesMoneyActivity.class, started);
    }

    static NotesMoneyActivity openBillRow(HomeCalendarActivity home, String text) {
        AppStart.dayBoxRow(home, text).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertNotNull(started);
        assertTrue(started.hasExtra("money"));
        return AppStart.open(NotesMoneyActivity.class, started);
    }

    /** A bill as NotesMoneyActivity stores it. */
    static int saveBill(Calendar day, double in, double out, String desc) {
        EventEntity e = new EventEntity();
        e.InMoney = in;
        e.OutMoney = out;
        e.MoneyDesc = desc;
        e.CreateTime = String.format("%tF %<tT", day);
        e.ModifyTime = e.CreateTime;
        e.RemindTime = e.CreateTime;
        e.IsSync = 1;
        e.BackId = -1;
        int nid = AllAgendaOp.getInstance(null, RuntimeEnvironment.getApplication()).InsertAgenda(e);
        assertTrue(nid > 0);
        return nid;
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }
}
