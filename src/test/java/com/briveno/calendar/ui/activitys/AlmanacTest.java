package com.briveno.calendar.ui.activitys;

import static com.briveno.calendar.ui.activitys.AppStart.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.ListView;
import com.briveno.calendar.R;
import com.briveno.calendar.entity.HuangLi;
import com.briveno.calendar.ui.activitys.dobandary.MonthDaySelect;
import com.briveno.calendar.ui.activitys.feaststhealmanac.HuangLiActivity;
import com.briveno.calendar.ui.customControl.MonthView;
import com.briveno.calendar.ui.customControl.WheelView;
import com.briveno.calendar.utils.Utils;
import com.umeng.socialize.controller.UMSocialService;
import calendarserver.CalendarServer;
import java.util.Calendar;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

/** The almanac (黄历), opened from the almanac card of home's day box (D-bills-timetable-almanac H1, H2). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class AlmanacTest {
    private CalendarServer server;

    @Before public void start() throws Exception {
        server = AppStart.startServer();
        MonthView.syncTime = 0;
    }

    @After public void stop() {
        AppStart.stopServer(server);
    }

    @Test public void dayBoxCardOpensTheDaysAlmanacThatPagesPicksAndShakesBackToToday() {
        // the device's accelerometer, and the shake sound it can play
        Context app = RuntimeEnvironment.getApplication();
        Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(accel);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.shake_sound),
                new ShadowMediaPlayer.MediaInfo(800, 0));

        HomeCalendarActivity home = AppStart.launchHome();
        Calendar today = Calendar.getInstance();
        HuangLi hl = Utils.getHuangli(String.format("%tF", today));
        assertNotNull("today has its almanac row", hl);
        View card = almanacCard(home);
        String cardText = String.join("|", AppStart.dayBoxTexts(home));
        assertTrue(cardText, cardText.contains(hl.getmYi()) && cardText.contains(hl.getmJi()));

        card.performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(today.get(Calendar.DAY_OF_YEAR), ((Calendar) next.getSerializableExtra("date")).get(Calendar.DAY_OF_YEAR));
        HuangLiActivity page = AppStart.open(HuangLiActivity.class, next);
        assertShows(page, today, hl);

        // a page turn from the right half goes forward a day, from the left half back a day
        View content = page.findViewById(R.id.id_huangli_all_content);
        Calendar day = (Calendar) today.clone();
        AppStart.tap(page, content, 0.8f, 0.5f);
        day.add(Calendar.DAY_OF_MONTH, 1);
        assertShows(page, day, Utils.getHuangli(String.format("%tF", day)));
        AppStart.tap(page, content, 0.2f, 0.5f);
        AppStart.tap(page, content, 0.2f, 0.5f);
        day.add(Calendar.DAY_OF_MONTH, -2);
        assertShows(page, day, Utils.getHuangli(String.format("%tF", day)));

        // the title picks a day: 2024-02-10 is a 甲辰 day, clashing the dog, 煞 south, lucky 寅辰巳申酉亥
        page.findViewById(R.id.text_top).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(page).getNextStartedActivityForResult();
        MonthDaySelect picker = AppStart.open(MonthDaySelect.class, asked.intent);
        ((WheelView) picker.findViewById(R.id.year)).setCurrentItem(2024 - 1902);
        ((WheelView) picker.findViewById(R.id.month)).setCurrentItem(Calendar.FEBRUARY);
        ((WheelView) picker.findViewById(R.id.day)).setCurrentItem(10 - 1);
        picker.findViewById(R.id.btn_datetime_sure).performClick();
        shadowOf(page).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("2024年02月", text(page, R.id.text_top));
        assertEquals("10", text(page, R.id.id_huangli_day_txt_big));
        assertEquals("甲辰龙年", text(page, R.id.id_huangli_date_txt_right_top));
        assertEquals("丙寅月甲辰日", text(page, R.id.id_huangli_date_txt_right_bottom));
        assertEquals("农历正月", text(page, R.id.id_huangli_date_txt_left_top));
        assertEquals("初一", text(page, R.id.id_huangli_date_txt_left_bottom));
        assertEquals("星期六", text(page, R.id.id_huangli_date_txt_small).trim());
        assertEquals("冲\n狗", text(page, R.id.id_huangli_chong_txt));
        assertEquals("煞\n南", text(page, R.id.id_huangli_sha_txt));
        assertEquals("寅\n吉", text(page, R.id.id_yin));
        assertEquals("子\n凶", text(page, R.id.id_zi));
        assertEquals("亥\n吉", text(page, R.id.id_hai));

        // share hands a screenshot of the page to the share board
        UMSocialService.lastShare = null;
        page.findViewById(R.id.id_submit_btn).performClick();
        assertEquals(HuangLiActivity.class.getName(), UMSocialService.lastShare.activity);
        assertEquals(4, UMSocialService.lastShare.contents.size());

        // a shake (four strong readings) comes back to today
        SensorManager sm = (SensorManager) page.getSystemService(Context.SENSOR_SERVICE);
        for (int i = 0; i < 4; i++) {
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, new float[] {20f, 9.8f, 0f}).build());
        }
        assertShows(page, today, hl);
    }

    /** The laid-out row of the day box that shows the almanac's 宜 and 忌. */
    private static View almanacCard(Activity home) {
        ListView lv = home.findViewById(R.id.id_day_schedule_lv);
        for (int i = 0; i < lv.getChildCount(); i++) {
            View row = lv.getChildAt(i);
            View yi = row.findViewById(R.id.id_yi_txt);
            if (yi != null && yi.getVisibility() == View.VISIBLE) {
                return row;
            }
        }
        throw new AssertionError("no almanac card in the day box");
    }

    private static void assertShows(Activity page, Calendar day, HuangLi hl) {
        assertEquals(String.format("%tY年%<tm月", day), text(page, R.id.text_top));
        assertEquals(String.valueOf(day.get(Calendar.DAY_OF_MONTH)), text(page, R.id.id_huangli_day_txt_big));
        assertEquals(HomeTest.lunarDayName(day), text(page, R.id.id_huangli_date_txt_left_bottom));
        assertTrue(text(page, R.id.id_huangli_yi_txt), text(page, R.id.id_huangli_yi_txt).startsWith("宜\n" + hl.getmYi().trim()));
        assertTrue(text(page, R.id.id_huangli_ji_txt), text(page, R.id.id_huangli_ji_txt).startsWith("忌\n" + hl.getmJi().trim()));
        String chong = hl.getmChong();
        assertEquals("冲\n" + chong.charAt(chong.length() - 1), text(page, R.id.id_huangli_chong_txt));
    }
}
