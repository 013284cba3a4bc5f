/*
 * Three tests drive the cloud service without the user asking for it, against a calendar server
 * started for each test. The first presses BACK on home and checks that unsent events and bills go
 * to the server only when the user is logged in and the "isWifi" preference is on. The second
 * sends connectivity broadcasts: on Wi-Fi an upload recorded in the store is finished, and on
 * another network the transfer flags are cleared. The third starts the service and checks that the
 * database file is copied to the card at most once every eight hours. The tests share static state
 * with CloudTest: the store it reaches, the static flags that newProcess resets, and the system
 * property calendar.pcs.dir, which sends cloud-space files into a temporary folder.
 */
package com.briveno.calendar.ui.activitys;

import static com.briveno.calendar.ui.activitys.AppStart.until;
import static com.briveno.calendar.ui.activitys.CloudTest.kept;
import static com.briveno.calendar.ui.activitys.CloudTest.store;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import com.briveno.calendar.R;
import com.briveno.calendar.business.synccloud.SyncToSelfCloud;
import com.briveno.calendar.entity.ArchiveInfo;
import com.briveno.calendar.entity.EventEntity;
import com.briveno.calendar.entity.UpLoadState;
import com.briveno.calendar.protocol.ApiHelper;
import com.briveno.calendar.protocol.RequestString;
import com.briveno.calendar.protocol.ResponseString;
import com.briveno.calendar.service.CloudService;
import com.briveno.calendar.start.AppHost;
import com.briveno.calendar.ui.activitys.curriculum.CalendarCloudActivity;
import com.briveno.calendar.ui.activitys.CalendarUpDownActivity;
import com.briveno.calendar.utils.DateUtil;
import com.briveno.calendar.utils.GlobalConfig;
import com.briveno.calendar.utils.PreferencesWrapper;
import calendarserver.CalendarServer;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What the cloud service does unasked: the sync on leaving home, the network's turns, the database copy (E §1 J8-J10). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class CloudSyncTest {
    /**
     * One day in milliseconds: 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    /**
     * Its root is passed in calendar.pcs.dir, and uploaded files are looked for under
     * apps/caicalendar inside it.
     */
    @Rule public TemporaryFolder pcs = new TemporaryFolder();
    private CalendarServer server;

    /**
     * The server starts first and the property is set before any screen opens; newProcess runs
     * last and clears the static flags and store tables that an earlier test in the same process
     * left behind.
     */
    @Before public void start() throws Exception {
        server = AppStart.startServer();
        System.setProperty("calendar.pcs.dir", pcs.getRoot().getPath());
        AppHost.wifi();
        AppHost.sdCard();
        CloudTest.newProcess();
    }

    /**
     * The property is cleared so that the next test class in the same JVM does not pick up this
     * test's folder.
     */
    @After public void stop() {
        System.clearProperty("calendar.pcs.dir");
        AppStart.stopServer(server);
    }

    /**
     * The two kept rows are an event and a bill, yet the server's event query returns one row;
     * after the edit it still returns one row, so the change updates that row instead of adding a
     * new one.
     */
    @Test public void firstBackOnHomeSendsWhatChangedWhenLoggedInAndTheSettingIsOn() throws Exception {
        // One day old, so both rows fall inside the 30-day range that serverEvents asks for.
        CloudTest.keepEventAndBill(System.currentTimeMillis() - DAY);
        HomeCalendarActivity home = AppStart.launchHome();
        PreferencesWrapper prefs = new PreferencesWrapper(home);
        back(home); // logged out: nothing goes
        CalendarCloudActivity cloud = CloudTest.loggedInCloud(home);
        prefs.setBooleanValueAndCommit("isWifi", false); // the account centre's switch
        back(home);
        AppStart.idle(1000);
        // IsSync 1 means unsent. After two presses, one logged out and one with the setting off,
        // no row has moved to 2.
        assertTrue(kept().stream().allMatch(e -> e.IsSync == 1));

        prefs.setBooleanValueAndCommit("isWifi", true);
        back(home);
        // The wait also checks upFlag == 0, so the sync has ended before the next step starts.
        until("events and bills sent", () -> kept().stream().allMatch(e -> e.IsSync == 2) && SyncToSelfCloud.upFlag == 0);
        assertEquals(1, serverEvents().size());

        // the event is changed (as its edit screen saves it): the next leaving sends the change to the same row
        EventEntity event = kept().stream().filter(e -> "开会".equals(e.Title)).findFirst().get();
        event.Title = "开会改到十点";
        // Setting IsSync back to 1 is what makes the next press pick the row up again.
        event.IsSync = 1;
        store().modifyAgendaForOneDay(event);
        back(home);
        until("the change sent", () -> kept().stream().allMatch(e -> e.IsSync == 2) && SyncToSelfCloud.upFlag == 0);
        List<ResponseString.ResGetEventDayInfo> onServer = serverEvents();
        assertEquals(1, onServer.size());
        assertEquals("开会改到十点", onServer.get(0).title);
        // Each press came more than 2 s after the previous one, so none of them closed home, and
        // the user is still logged in.
        assertTrue(GlobalConfig.Is_Login);
        assertFalse(home.isFinishing());
    }

    @Test public void wifiResumesAnInterruptedUploadWithoutBlockingARestoreOtherNetworksStopTransfers() throws Exception {
        long now = System.currentTimeMillis();
        // A 60 KB picture and a 20 KB video, both dated two days back.
        File[] files = { CloudTest.media("DCIM/a.jpg", "image/jpeg", 60 << 10, now - 2 * DAY),
                CloudTest.media("Movies/b.mp4", "video/mp4", 20 << 10, now - 2 * DAY) };
        List<byte[]> bytes = new ArrayList<byte[]>();
        for (File f : files) {
            bytes.add(Files.readAllBytes(f.toPath()));
        }
        HomeCalendarActivity home = AppStart.launchHome();
        CalendarCloudActivity cloud = CloudTest.loggedInCloud(home);
        // The cloud space must be signed in to before the broadcast, because the resumed upload
        // goes there.
        cloud.findViewById(R.id.cloud_uploading).performClick(); // signs in to the cloud space
        AppStart.idle(100);
        // what an upload the network cut off leaves: the files' rows without a cloud name, and its state
        String root = Environment.getExternalStorageDirectory().getPath() + "/";
        // Each row is stored with mIsSyn 1 and an empty mCloudPath. Its mPath is the file's path
        // relative to the card root, prefixed with "0:"; for example, DCIM/a.jpg becomes
        // "0:DCIM/a.jpg".
        for (int i = 0; i < files.length; i++) {
            ArchiveInfo row = new ArchiveInfo();
            row.mArchiveTime = DateUtil.formatDatetime(new Date(files[i].lastModified()));
            row.mCreateTime = DateUtil.formatDatetime(new Date(now));
            row.mFlag = i == 0 ? 1 : 3;
            row.mDescription = "";
            row.mSize = files[i].length();
            row.mPath = "0:" + files[i].getPath().substring(root.length());
            row.mCloudPath = "";
            row.mIsSyn = 1;
            store().SaveCloudInfo(row);
        }
        // The count of 2 matches the two rows above.
        UpLoadState state = new UpLoadState();
        state.mCount = files.length;
        state.mState = 1;
        state.mFlag = 1;
        store().modifyState(state);

        Application app = RuntimeEnvironment.getApplication();
        // Setup left the device on Wi-Fi, so this broadcast counts as Wi-Fi.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // on Wi-Fi
        // The upload is done when the store has no pending upload row and no state of kind 1.
        until("the files up", () -> store().getupLoadHaveInfo() == null && store().selectState(1) == null);
        File[] cloudFiles = new File(pcs.getRoot(), "apps/caicalendar").listFiles();
        assertEquals(2, cloudFiles.length);

        // the files are lost on the card: the restore brings them back
        for (File f : files) {
            assertTrue(f.delete());
        }
        CalendarUpDownActivity down = CloudTest.openRestore(cloud);
        // The range ends two days back, on the files' own date, so both rows are inside it.
        Calendar filed = Calendar.getInstance();
        filed.setTimeInMillis(now - 2 * DAY);
        down.findViewById(R.id.download_end_btn).performClick(); // a range that ends on the files' own day
        shadowOf((DatePickerDialog) ShadowDialog.getLatestDialog()).getOnDateSetListenerCallback()
                .onDateSet(null, filed.get(Calendar.YEAR), filed.get(Calendar.MONTH), filed.get(Calendar.DAY_OF_MONTH));
        // The toast count is taken first, so an older "download complete" toast cannot end the
        // wait.
        int toasts = ShadowToast.shownToastCount();
        down.findViewById(R.id.cloud_download).performClick();
        until("the files back", () -> ShadowToast.shownToastCount() > toasts && "下载完成".equals(ShadowToast.getTextOfLatestToast()));
        for (int i = 0; i < files.length; i++) {
            assertArrayEquals(bytes.get(i), Files.readAllBytes(files[i].toPath()));
        }

        // off Wi-Fi the service stops its transfers and frees them for the next Wi-Fi
        AppHost.connect(ConnectivityManager.TYPE_MOBILE);
        // The lock is set to true by hand, so the wait can only pass once the service clears it.
        CloudService.uploadIsLock = true;
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        until("the transfers stopped", () -> !CloudService.uploadIsLock);
        // Both continue flags must also end up false.
        assertFalse(com.briveno.calendar.utils.BaiduCloundUtil.isContinue);
        assertFalse(com.briveno.calendar.utils.BaiduCloundUtil.isDownloadContinue);
    }

    @Test public void serviceStartCopiesTheDatabaseAtMostEveryEightHours() throws Exception {
        // A fresh store, so the database file the service copies lives in this test's data folder.
        CloudTest.freshStore();
        HomeCalendarActivity home = AppStart.launchHome();
        Application app = RuntimeEnvironment.getApplication();
        Intent start;
        // Launching home queues several services; the loop skips them until it finds the cloud
        // service's start. If that start never comes, getNextStartedService returns null and
        // getAction throws.
        do {
            start = shadowOf(app).getNextStartedService();
        } while (!CloudService.CLOUD_SERVICE.equals(start.getAction()));
        File db = app.getDatabasePath("calendar");
        assertTrue(db.exists());
        File copy = new File(Environment.getExternalStorageDirectory(), "briveno_calendar/backup/calendar.bk");
        // Each start builds a new service instance; only the start id differs (1, 2 and 3).
        Robolectric.buildService(CloudService.class, start).create().startCommand(0, 1);
        // The wait is on equal length, and the byte comparison follows it.
        until("the copy", () -> copy.length() == db.length());
        assertArrayEquals(Files.readAllBytes(db.toPath()), Files.readAllBytes(copy.toPath()));

        assertTrue(copy.delete());
        // This second start comes right after the copy, inside the eight-hour window, so after 500
        // ms no copy should exist.
        Robolectric.buildService(CloudService.class, start).create().startCommand(0, 2);
        Thread.sleep(500);
        assertFalse("copied again within 8 h", copy.exists());
        // 9 × 3,600,000 = 32,400,000 ms ago, one hour past the eight-hour window, so the third
        // start copies again.
        new PreferencesWrapper(home).setLongValueAndCommit("__backup_databases__", System.currentTimeMillis() - 9 * 60 * 60 * 1000L);
        Robolectric.buildService(CloudService.class, start).create().startCommand(0, 3);
        until("the copy after 8 h", copy::exists);
    }

    /** BACK on home, more than 2 s after the last one (a second within 2 s leaves the app). */
    private static void back(HomeCalendarActivity home) throws InterruptedException {
        // A 2,100 ms pause, more than the 2 s window, so this press is taken as a first press.
        Thread.sleep(2100);
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppStart.idle(0);
        // The exit warning shows that the press was taken and that home stayed open.
        assertEquals("再按就退出了哦~~", ShadowToast.getTextOfLatestToast());
    }

    /** The user's events the server holds for the last month. */
    @SuppressWarnings("unchecked")
    private static List<ResponseString.ResGetEventDayInfo> serverEvents() {
        // The handler adds the message's obj here on the main looper; the wait below ends once it
        // has arrived.
        List<Object> answer = new ArrayList<Object>();
        RequestString.GetEventDayInfo query = new RequestString.GetEventDayInfo();
        query.system_uid = GlobalConfig.System_uid;
        // From 30 days before now up to today, in DateUtil's format.
        query.querydate = DateUtil.DateToStr2(new Date(System.currentTimeMillis() - 30 * DAY));
        query.querydateend = DateUtil.DateToStr2(new Date());
        new ApiHelper(new Handler(Looper.getMainLooper()) {
            @Override public void handleMessage(Message msg) {
                answer.add(msg.obj);
            }
        }, 10013, 10014).post(query);
        until("the server's answer", () -> !answer.isEmpty());
        // The answer is a list of ResCode. The first one must carry resultcode 0, and its pkg
        // holds the event rows.
        ResponseString.ResCode code = ((List<ResponseString.ResCode>) answer.get(0)).get(0);
        assertEquals(0, code.resultcode);
        return (List<ResponseString.ResGetEventDayInfo>) code.pkg;
    }
}
