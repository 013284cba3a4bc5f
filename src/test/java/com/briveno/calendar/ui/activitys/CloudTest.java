package com.briveno.calendar.ui.activitys;

import static com.briveno.calendar.ui.activitys.AppStart.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.View;
import android.widget.CheckBox;
import com.briveno.calendar.R;
import com.briveno.calendar.business.AllAgendaOp;
import com.briveno.calendar.business.synccloud.SyncToSelfCloud;
import com.briveno.calendar.dao.DBHelper;
import com.briveno.calendar.entity.EventEntity;
import com.briveno.calendar.service.CloudService;
import com.briveno.calendar.start.AppHost;
import com.briveno.calendar.ui.activitys.curriculum.CalendarCloudActivity;
import com.briveno.calendar.ui.activitys.users.CalendarLoginActivity;
import com.briveno.calendar.utils.DateUtil;
import com.briveno.calendar.utils.PreferencesWrapper;
import calendarserver.CalendarServer;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The cloud screen, backup and restore from home's cloud entry, against the server and the PCS replacement (E §1 J6-J7). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class CloudTest {
    private static final long DAY = 24L * 60 * 60 * 1000;
    @Rule public TemporaryFolder pcs = new TemporaryFolder();
    private CalendarServer server;

    @Before public void start() throws Exception {
        server = AppStart.startServer();
        System.setProperty("calendar.pcs.dir", pcs.getRoot().getPath());
        AppHost.wifi();
        AppHost.sdCard();
        // a new process: nothing in flight
        SyncToSelfCloud.upFlag = 0;
        SyncToSelfCloud.flag = 0;
        CloudService.downloadIsLock = false;
        CloudService.uploadIsLock = false;
    }

    @After public void stop() {
        System.clearProperty("calendar.pcs.dir");
        AppStart.stopServer(server);
    }

    @Test public void cloudScreenAsksForLoginThenSignsInToTheCloudSpaceAndOpensBackupOrRestore() {
        CalendarLoginActivity login = AccountTest.loginFromHome();
        CalendarCloudActivity cloud = AppStart.open(CalendarCloudActivity.class, new Intent(login, CalendarCloudActivity.class));
        for (int button : new int[] { R.id.cloud_uploading, R.id.cloud_updown }) {
            cloud.findViewById(button).performClick();
            MenuTest.assertOpens(CalendarLoginActivity.class, shadowOf(cloud).getNextStartedActivity());
        }
        assertTrue(AppStart.text(cloud, R.id.updown_size).startsWith("SD卡可用空间："));

        assertEquals("注册成功！", AccountTest.submit(AccountTest.openRegister(login), "user@mail.com", "secret1", "secret1"));
        assertEquals("登录成功！", AccountTest.logIn(login, "user@mail.com", "secret1"));
        PreferencesWrapper prefs = new PreferencesWrapper(cloud);
        assertEquals(null, prefs.getStringValue("mbOauth", null));
        cloud.findViewById(R.id.cloud_uploading).performClick();
        AppStart.idle(100);
        MenuTest.assertOpens(CalendarUploadingActivity.class, shadowOf(cloud).getNextStartedActivity());
        assertNotNull(prefs.getStringValue("mbOauth", null));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("登陆成功"));
        assertEquals("已绑定百度云空间", AppStart.text(cloud, R.id.uploading_size));

        // signed in lately: straight on
        cloud.findViewById(R.id.cloud_updown).performClick();
        Intent restore = shadowOf(cloud).getNextStartedActivity();
        MenuTest.assertOpens(CalendarUpDownActivity.class, restore);
        long sd = restore.getLongExtra("sdsize", 0);
        assertTrue(sd > 0);
        assertEquals("SD卡可用空间：" + Formatter.formatFileSize(cloud, sd), AppStart.text(cloud, R.id.updown_size));

        // checked more than five days ago: the space is checked again first
        prefs.setLongValueAndCommit("isvalid", System.currentTimeMillis() - 6 * DAY);
        cloud.findViewById(R.id.cloud_updown).performClick();
        until("the check of the cloud space", () -> shadowOf(cloud).peekNextStartedActivity() != null);
        MenuTest.assertOpens(CalendarUpDownActivity.class, shadowOf(cloud).getNextStartedActivity());
        assertTrue(prefs.getLongValue("isvalid", 0) > System.currentTimeMillis() - DAY);
    }
}
