package com.briveno.calendar.ui.activitys;

import static com.briveno.calendar.ui.activitys.AppStart.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import com.briveno.calendar.R;
import com.briveno.calendar.ui.activitys.feaststhealmanac.CalendarFesActivity;
import com.briveno.calendar.ui.customControl.MonthView;
import com.umeng.socialize.controller.UMSocialService;
import calendarserver.CalendarServer;
import java.util.Calendar;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The festival page opened from home's festival banner on a day the server has no holiday for (D-bills-timetable-almanac F1). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class FestivalTest {
    private CalendarServer server;

    @Before public void start() throws Exception {
        server = AppStart.startServer();
        MonthView.syncTime = 0;
    }

    @After public void stop() {
        AppStart.stopServer(server);
    }

    @Test public void festivalBannerOfADayOpensItsFestivalWithDescriptionToShare() {
        HomeCalendarActivity home = AppStart.launchHome();
        // 2020-10-01 was both 国庆节 and 中秋节 (lunar 08-15)
        home.findViewById(R.id.id_month_year_btn).performClick();
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        Calendar month = Calendar.getInstance();
        month.set(2020, Calendar.OCTOBER, 1);
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("calendar", month));
        AppStart.idle(500);
        AppStart.tapDay(home, month, 1);
        AppStart.waitForDayBox(home);

        View banner = home.findViewById(R.id.id_festival_img);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("中秋节", text(home, R.id.festival_name));
        banner.performClick();
        Intent fes = shadowOf(home).getNextStartedActivity();
        assertNull(fes.getSerializableExtra("fes"));
        Activity page = AppStart.open(CalendarFesActivity.class, fes);
        assertEquals("中秋节", text(page, R.id.text_top));
        assertTrue(text(page, R.id.festival_descption), text(page, R.id.festival_descption).startsWith("八月十五中秋节"));

        UMSocialService.lastShare = null;
        page.findViewById(R.id.id_submit_btn).performClick();
        assertEquals(CalendarFesActivity.class.getName(), UMSocialService.lastShare.activity);
        assertEquals(4, UMSocialService.lastShare.contents.size());
    }
}
