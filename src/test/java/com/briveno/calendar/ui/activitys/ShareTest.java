/*
 * Taps the left menu's share row (row 2) on home and checks what the share service recorded: the
 * asking activity, the four platforms in order, the same drawable for each, and the app's text for
 * two of them. The recorded share is reset first, so only this tap's record is read.
 */
package com.briveno.calendar.ui.activitys;

import static com.briveno.calendar.ui.activitys.AppStart.launchHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.briveno.calendar.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import calendarserver.CalendarServer;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Left menu "share" (E §1): home hands the app's text and image to the share board. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ShareTest {
    private CalendarServer server;

    @Before public void start() throws Exception {
        server = AppStart.startServer();
    }

    @After public void stop() {
        AppStart.stopServer(server);
    }

    @Test public void shareRowHandsTheAppsTextAndImageToTheShareBoard() {
        HomeCalendarActivity home = launchHome();
        UMSocialService.lastShare = null;
        // A null intent means the row started no activity.
        assertNull("sharing opens no screen of the app", AppStart.leftMenuRow(home, 2));
        UMSocialService.Share share = UMSocialService.lastShare;
        assertEquals(HomeCalendarActivity.class.getName(), share.activity);
        assertEquals(Arrays.asList(SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT), share.platforms);
        assertEquals(4, share.contents.size());
        for (SHARE_MEDIA to : share.platforms) {
            // Each platform's image must be the app's share drawable; the platform name labels a
            // failure.
            assertEquals(to.toString(), R.drawable.share_image, share.contents.get(to).getShareImage().getResId());
        }
        // Only the SINA and TENCENT contents are compared against this text.
        String text = "我正在使用 #彩日历# 最有爱的手机日历应用, 你也来试用一下吧.";
        assertEquals(text, share.contents.get(SHARE_MEDIA.SINA).getShareContent());
        assertEquals(text, share.contents.get(SHARE_MEDIA.TENCENT).getShareContent());
    }
}
