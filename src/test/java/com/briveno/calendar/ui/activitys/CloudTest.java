/*
 * These tests cover the cloud screen reached from home: the login it asks for, signing in to the
 * cloud space, the backup screen's sizes, filters, mobile-data prompt and pause, a full backup
 * followed by a restore into an emptied store, and stopping a download. Media files are written to
 * the card and registered with AppHost.media, uploads land under apps/caicalendar in the temporary
 * folder, and events and bills go to the server started for each test. Results are read back
 * through store(), kept() and that folder. Static helpers such as newProcess, emptyStore,
 * freshStore, media, keepEventAndBill, kept, loggedInCloud and openRestore are also imported by
 * CloudSyncTest.
 */
package com.briveno.calendar.ui.activitys;

import static com.briveno.calendar.ui.activitys.AppStart.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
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
import com.briveno.calendar.utils.GlobalConfig;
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
    /**
     * One day in milliseconds: 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    /**
     * The cloud space's files are written into this folder through the calendar.pcs.dir property.
     */
    @Rule public TemporaryFolder pcs = new TemporaryFolder();
    private CalendarServer server;

    /**
     * The order matters: the server starts, the property and Wi-Fi and card are set, and the
     * leftovers of earlier tests are cleared last.
     */
    @Before public void start() throws Exception {
        server = AppStart.startServer();
        System.setProperty("calendar.pcs.dir", pcs.getRoot().getPath());
        AppHost.wifi();
        AppHost.sdCard();
        newProcess();
    }

    /** As in a new process: no sync or transfer in flight, and an empty store. */
    static void newProcess() {
        // These are static fields, so without this reset a sync or transfer left running by one
        // test would carry over into the next.
        SyncToSelfCloud.upFlag = 0;
        SyncToSelfCloud.flag = 0;
        CloudService.downloadIsLock = false;
        CloudService.uploadIsLock = false;
        emptyStore();
    }

    @After public void stop() {
        System.clearProperty("calendar.pcs.dir");
        AppStart.stopServer(server);
    }

    /**
     * Before login, each cloud button opens the login screen instead of its own screen.
     */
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
        // mbOauth is absent until the first backup tap signs in to the cloud space, and that tap
        // stores it.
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
        // The restore intent carries the card's free space in sdsize, and the cloud screen shows
        // the same value, formatted.
        long sd = restore.getLongExtra("sdsize", 0);
        assertTrue(sd > 0);
        assertEquals("SD卡可用空间：" + Formatter.formatFileSize(cloud, sd), AppStart.text(cloud, R.id.updown_size));

        // checked more than five days ago: the space is checked again first
        prefs.setLongValueAndCommit("isvalid", System.currentTimeMillis() - 6 * DAY);
        cloud.findViewById(R.id.cloud_updown).performClick();
        // peek is used rather than get, so the started activity stays queued for the assertion
        // below.
        until("the check of the cloud space", () -> shadowOf(cloud).peekNextStartedActivity() != null);
        MenuTest.assertOpens(CalendarUpDownActivity.class, shadowOf(cloud).getNextStartedActivity());
        assertTrue(prefs.getLongValue("isvalid", 0) > System.currentTimeMillis() - DAY);
    }

    @Test public void backupShowsTheChosenMediaUploadsThemAndSendsEventsAndBillsPauseStops() throws Exception {
        long now = System.currentTimeMillis();
        // Sizes are 60 KB, 20 KB and 5 KB, dated two and three days back, inside the backup's
        // range.
        File photo = media("DCIM/a.jpg", "image/jpeg", 60 << 10, now - 2 * DAY);
        File clip = media("Movies/b.mp4", "video/mp4", 20 << 10, now - 2 * DAY);
        File voice = media("Sounds/c.amr", "audio/amr", 5 << 10, now - 3 * DAY);
        File trip = new File(Environment.getExternalStorageDirectory(), "DCIM/trip.jpg"); // a big one (sparse)
        try (java.io.RandomAccessFile f = new java.io.RandomAccessFile(trip, "rw")) {
            // 512 << 20 = 536,870,912 bytes, set without writing data.
            f.setLength(512L << 20);
        }
        trip.setLastModified(now - DAY);
        AppHost.media(trip, "image/jpeg");
        media("DCIM/old.jpg", "image/jpeg", 70 << 10, now - 60 * DAY); // before the range
        media("DCIM/small.jpg", "image/jpeg", 10 << 10, now - 2 * DAY); // pictures under 50 KB are left out
        keepEventAndBill(now - DAY);
        CalendarCloudActivity cloud = loggedInCloud(AppStart.launchHome());
        CalendarUploadingActivity up = openBackup(cloud);

        // The total counts only photo, trip, clip and voice; old.jpg and small.jpg are left out.
        assertEquals("文件总大小：" + size(up, photo, trip, clip, voice), AppStart.text(up, R.id.file_count));
        // The cloud space reports 5 << 30 = 5,368,709,120 bytes free.
        assertEquals("云端可用空间：" + Formatter.formatFileSize(up, 5L << 30), AppStart.text(up, R.id.uploading_size));
        // Each row pairs a checkbox with the files left after unchecking it; for example,
        // unchecking video leaves photo, trip and voice. Every box is clicked twice, so the next
        // row starts with all boxes checked.
        for (Object[] box : new Object[][] { { R.id.check_box_video, new File[] { photo, trip, voice } },
                { R.id.check_box_audio, new File[] { photo, trip, clip } }, { R.id.check_box_image, new File[] { clip, voice } } }) {
            CheckBox b = up.findViewById((Integer) box[0]);
            b.performClick();
            AppStart.idle(10);
            assertEquals("文件总大小：" + size(up, (File[]) box[1]), AppStart.text(up, R.id.file_count));
            b.performClick();
            AppStart.idle(10);
        }

        // not on Wi-Fi: asked first; "cancel" sends nothing
        AppHost.connect(android.net.ConnectivityManager.TYPE_MOBILE);
        up.findViewById(R.id.cloud_uploading).performClick();
        answer("当前不是WIFI继续上传将使用数据流量，是否继续？", android.content.DialogInterface.BUTTON_NEGATIVE);
        AppStart.idle(500);
        // Nothing is in the folder, and the upload button is still shown.
        assertEquals(0, cloudFiles().size());
        assertEquals(View.VISIBLE, up.findViewById(R.id.cloud_uploading).getVisibility());

        // "go on", then pause at once: the big picture does not get up
        up.findViewById(R.id.cloud_uploading).performClick();
        answer("当前不是WIFI继续上传将使用数据流量，是否继续？", android.content.DialogInterface.BUTTON_POSITIVE);
        AppStart.idle(0);
        // The status layout shows that the upload started before the pause.
        assertEquals(View.VISIBLE, up.findViewById(R.id.loding_down_status_layout).getVisibility());
        up.findViewById(R.id.upload_pause).performClick();
        answer("停止正在上传的内容，是否停止？", android.content.DialogInterface.BUTTON_POSITIVE);
        AppStart.idle(10);
        assertEquals(View.VISIBLE, up.findViewById(R.id.cloud_uploading).getVisibility());
        assertTrue(up.findViewById(R.id.check_box_image).isEnabled());
        // The button is enabled again only once the stop has finished, so the folder is checked
        // only after that.
        until("the stop", () -> up.findViewById(R.id.cloud_uploading).isEnabled());
        assertFalse(cloudFiles().stream().anyMatch(f -> f.getName().startsWith("trip_")));

        // without pictures, on Wi-Fi: the video and the sound go up, the events and the bill go to the server
        AppHost.wifi();
        up.findViewById(R.id.check_box_image).performClick();
        AppStart.idle(10);
        // The count is taken first, so only a toast shown by this backup can end the wait.
        int toasts = ShadowToast.shownToastCount();
        up.findViewById(R.id.cloud_uploading).performClick();
        until("the end of the backup", () -> ShadowToast.shownToastCount() > toasts && ShadowToast.getTextOfLatestToast().startsWith("共上传"));
        // Two files were sent, the clip and the voice, with no errors.
        assertEquals("共上传：2个\n上传错误：0个", ShadowToast.getTextOfLatestToast());
        for (File f : new File[] { clip, voice }) {
            assertArrayEquals(Files.readAllBytes(f.toPath()), Files.readAllBytes(cloudCopy(f).toPath()));
        }
        assertFalse(cloudFiles().stream().anyMatch(f -> f.getName().startsWith("trip_")));
        // IsSync 2 on every row means the event and the bill reached the server.
        until("events and bills sent", () -> kept().stream().allMatch(e -> e.IsSync == 2));
    }

    @Test public void backupThenRestoreIntoAnEmptyStoreGivesBackTheEventsBillsAndFiles() throws Exception {
        long now = System.currentTimeMillis();
        // Three files: 60 + 20 + 5 KB = 87,040 bytes.
        File[] files = { media("DCIM/a.jpg", "image/jpeg", 60 << 10, now - 2 * DAY),
                media("Movies/b.mp4", "video/mp4", 20 << 10, now - 2 * DAY), media("Sounds/c.amr", "audio/amr", 5 << 10, now - 3 * DAY) };
        List<byte[]> bytes = new ArrayList<byte[]>();
        for (File f : files) {
            bytes.add(Files.readAllBytes(f.toPath()));
        }
        keepEventAndBill(now - DAY);
        // A snapshot taken before the backup, for comparing the restored rows against.
        List<EventEntity> before = kept();
        HomeCalendarActivity home = AppStart.launchHome();
        CalendarCloudActivity cloud = loggedInCloud(home);
        CalendarUploadingActivity up = openBackup(cloud);
        up.findViewById(R.id.cloud_uploading).performClick();
        until("the end of the backup", () -> "共上传：3个\n上传错误：0个".equals(ShadowToast.getTextOfLatestToast()));
        until("events and bills sent", () -> kept().stream().allMatch(e -> e.IsSync == 2) && SyncToSelfCloud.upFlag == 0);
        up.finish();

        // leaving home sends what is left: the rows of the files just backed up
        assertTrue(GlobalConfig.Is_Login);
        // A first BACK on home starts the sync of the archive rows that the backup just wrote.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按就退出了哦~~", ShadowToast.getTextOfLatestToast());
        // getSyncArchiveInfo returning null means no file row is left to send.
        until("the backed-up files recorded on the server", () -> store().getSyncArchiveInfo() == null);

        // a new, empty store and card
        emptyStore();
        for (File f : files) {
            assertTrue(f.delete());
        }
        assertEquals(0, kept().size());

        CalendarUpDownActivity down = openRestore(cloud);
        // The emptied store has no file rows, so the screen shows zero until the restore brings
        // them back.
        assertEquals("文件总大小：" + Formatter.formatFileSize(down, 0), AppStart.text(down, R.id.down_file_size));
        down.findViewById(R.id.cloud_download).performClick();
        AppStart.idle(0);
        // The first download finds no media, but the events, bills and file rows still come back
        // from the server.
        assertEquals("没有需要下载的媒体文件", ShadowToast.getTextOfLatestToast());
        // Two rows are expected (the event and the bill), plus three file rows inside the last 30
        // days.
        until("events, bills and file rows back", () -> kept().size() == 2 && store().getUpLoadedInfo(new Date(now - 30 * DAY), new Date(now)) != null
                && store().getUpLoadedInfo(new Date(now - 30 * DAY), new Date(now)).size() == 3);
        assertEquals(summary(before), summary(kept()));

        // back on the screen it shows what was backed up, and brings the files back
        down.finish();
        down = openRestore(cloud);
        // Once the screen is reopened it reads the restored rows: (60 + 20 + 5) << 10 = 87,040
        // bytes.
        assertEquals("文件总大小：" + Formatter.formatFileSize(down, (60 + 20 + 5) << 10), AppStart.text(down, R.id.down_file_size));
        int toasts = ShadowToast.shownToastCount();
        down.findViewById(R.id.cloud_download).performClick();
        until("the files back", () -> ShadowToast.shownToastCount() > toasts && "下载完成".equals(ShadowToast.getTextOfLatestToast()));
        for (int i = 0; i < files.length; i++) {
            assertArrayEquals(files[i].getName(), bytes.get(i), Files.readAllBytes(files[i].toPath()));
        }
        // Downloading the files adds no further event or bill rows.
        assertEquals(2, kept().size());
    }

    @Test public void restoreStopEndsTheDownloadAndLeavesNoPart() throws Exception {
        // a big backed-up picture (sparse) whose row the store holds
        File cloudCopy = new File(pcs.getRoot(), "apps/caicalendar/trip_1.jpg");
        // The copy is placed straight in the cloud folder, and its row carries mIsSyn 2 and the
        // copy's name, so the restore sees it as already backed up.
        cloudCopy.getParentFile().mkdirs();
        try (java.io.RandomAccessFile f = new java.io.RandomAccessFile(cloudCopy, "rw")) {
            f.setLength(512L << 20);
        }
        com.briveno.calendar.entity.ArchiveInfo row = new com.briveno.calendar.entity.ArchiveInfo();
        row.mArchiveTime = DateUtil.formatDatetime(new Date(System.currentTimeMillis() - DAY));
        row.mCreateTime = row.mArchiveTime;
        row.mFlag = 1;
        row.mDescription = "";
        row.mSize = cloudCopy.length();
        row.mPath = "0:DCIM/trip.jpg";
        row.mCloudPath = cloudCopy.getName();
        row.mIsSyn = 2;
        store().SaveCloudInfo(row);
        CalendarCloudActivity cloud = loggedInCloud(AppStart.launchHome());
        cloud.findViewById(R.id.cloud_uploading).performClick(); // signs in to the cloud space
        AppStart.idle(100);
        CalendarUpDownActivity down = openRestore(cloud);
        ((CheckBox) down.findViewById(R.id.check_box_event)).performClick(); // media only
        // With events unchecked, the total is just the picture: 536,870,912 bytes.
        assertEquals("文件总大小：" + Formatter.formatFileSize(down, 512L << 20), AppStart.text(down, R.id.down_file_size));
        down.findViewById(R.id.cloud_download).performClick();
        AppStart.idle(0);
        assertEquals(View.VISIBLE, down.findViewById(R.id.downloading_status_layout).getVisibility());
        down.findViewById(R.id.download_stop).performClick();
        // Cancelling the dialog does not stop the download, so the next tap on stop shows the
        // dialog again.
        ShadowAlertDialog.getLatestAlertDialog().cancel(); // the back key: asked again on the next tap
        AppStart.idle(0);
        down.findViewById(R.id.download_stop).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        answer("停止正在下载的内容，是否停止？", android.content.DialogInterface.BUTTON_POSITIVE);
        assertEquals("取消下载", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, down.findViewById(R.id.cloud_download).getVisibility());
        // After the stop there is no transfer state of kind 2 left in the store.
        assertNull(store().selectState(2));
        File local = new File(Environment.getExternalStorageDirectory(), "DCIM/trip.jpg");
        // After one second, no partial file has appeared at the picture's path on the card.
        Thread.sleep(1000);
        assertFalse(local.exists());
    }

    /**
     * Taps restore and opens the activity it started, then idles 10 ms so the screen can fill in
     * its sizes.
     */
    static CalendarUpDownActivity openRestore(CalendarCloudActivity cloud) {
        cloud.findViewById(R.id.cloud_updown).performClick();
        CalendarUpDownActivity down = AppStart.open(CalendarUpDownActivity.class, shadowOf(cloud).getNextStartedActivity());
        AppStart.idle(10);
        return down;
    }

    /** No events, bills, backed-up file rows or transfer states (the store outlives a test: DBHelper keeps one). */
    static void emptyStore() {
        android.database.sqlite.SQLiteDatabase db = DBHelper.getInstance(RuntimeEnvironment.getApplication(), "calendar").getWritableDatabase();
        for (String table : new String[] { "newcalendar", "calendar_archive", "upload_state" }) {
            db.delete(table, null, null);
        }
    }

    /** The store of a new process: DBHelper opens the database in this test's data folder. */
    static void freshStore() throws ReflectiveOperationException {
        java.lang.reflect.Field instance = DBHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        java.lang.reflect.Field counter = com.briveno.calendar.dao.DataBaseUtil.class.getDeclaredField("mDbRC");
        counter.setAccessible(true);
        Object rc = counter.get(null);
        for (String f : new String[] { "mDb", "mWriter", "mReader" }) {
            java.lang.reflect.Field field = rc.getClass().getDeclaredField(f);
            field.setAccessible(true);
            field.set(rc, f.equals("mDb") ? DBHelper.getInstance(RuntimeEnvironment.getApplication(), "calendar") : null);
        }
    }

    /**
     * Every helper here reads and writes through this shared AllAgendaOp instance.
     */
    static AllAgendaOp store() {
        return AllAgendaOp.getInstance(null, RuntimeEnvironment.getApplication());
    }

    /** What the user sees of each event and bill. */
    private static List<String> summary(List<EventEntity> all) {
        List<String> out = new ArrayList<String>();
        for (EventEntity e : all) {
            out.add(e.CreateTime + "|" + e.Title + "|" + e.Place + "|" + e.Descpriton + "|" + e.BeforTime + "|" + e.RemindTime
                    + "|" + e.OutMoney + "|" + e.InMoney + "|" + e.MoneyDesc);
        }
        java.util.Collections.sort(out);
        return out;
    }

    /** The latest dialog shows this message; taps one of its buttons. */
    private static void answer(String message, int button) {
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        AppStart.idle(0);
    }

    /** The one copy of a file in the cloud space: <name>_<ms>.<ext>. */
    private File cloudCopy(File f) {
        String name = f.getName().substring(0, f.getName().indexOf('.')) + "_";
        List<File> copies = new ArrayList<File>();
        for (File c : cloudFiles()) {
            if (c.getName().startsWith(name)) {
                copies.add(c);
            }
        }
        assertEquals(f.getName(), 1, copies.size());
        return copies.get(0);
    }

    /**
     * The bytes come from a Random seeded with the path's hash, so the same path always gets the
     * same content. The modified time is set after writing, because writing would change it.
     */
    static File media(String path, String mime, int size, long time) throws IOException {
        File f = new File(Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        byte[] bytes = new byte[size];
        new Random(path.hashCode()).nextBytes(bytes);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(bytes);
        }
        f.setLastModified(time);
        AppHost.media(f, mime);
        return f;
    }

    /** An event and a bill the user keeps, not yet sent (IsSync 1), as the event and bill screens save them. */
    static void keepEventAndBill(long time) {
        // The first 11 characters of the formatted time, with clock times such as 09:00:00 added
        // after them.
        String day = DateUtil.formatDatetime(new Date(time)).substring(0, 11);
        EventEntity event = new EventEntity();
        event.Title = "开会";
        event.Place = "会议室";
        event.Descpriton = "周会";
        event.BeforTime = 10;
        event.RemindTime = day + "09:00:00";
        event.CreateTime = day + "08:00:00";
        event.ModifyTime = event.CreateTime;
        event.IsSync = 1;
        event.BackId = -1;
        // The bill has no title or place, only an amount and its note.
        EventEntity bill = new EventEntity();
        bill.OutMoney = 35.5;
        bill.MoneyDesc = "午饭";
        bill.RemindTime = day + "12:00:00";
        bill.CreateTime = bill.RemindTime;
        bill.ModifyTime = bill.CreateTime;
        bill.IsSync = 1;
        bill.BackId = -1;
        AllAgendaOp op = AllAgendaOp.getInstance(null, RuntimeEnvironment.getApplication());
        // Each insert must return a positive id.
        assertTrue(op.InsertAgenda(event) > 0);
        assertTrue(op.InsertAgenda(bill) > 0);
    }

    static List<EventEntity> kept() {
        List<EventEntity> all = AllAgendaOp.getInstance(null, RuntimeEnvironment.getApplication()).getAgendaForAll();
        // When the store has no rows it returns null; that is turned into an empty list so callers
        // can stream over it.
        return all == null ? new ArrayList<EventEntity>() : all;
    }

    /** Home -> cloud -> login (a new account) -> back on the cloud screen, logged in. */
    static CalendarCloudActivity loggedInCloud(HomeCalendarActivity home) {
        CalendarCloudActivity cloud = AppStart.openCloud(home);
        cloud.findViewById(R.id.personal_center_btn).performClick();
        CalendarLoginActivity login = AppStart.open(CalendarLoginActivity.class, shadowOf(cloud).getNextStartedActivity());
        assertEquals("注册成功！", AccountTest.submit(AccountTest.openRegister(login), "user@mail.com", "secret1", "secret1"));
        assertEquals("登录成功！", AccountTest.logIn(login, "user@mail.com", "secret1"));
        return AppStart.open(CalendarCloudActivity.class, new Intent(login, CalendarCloudActivity.class));
    }

    /** The backup button (signing in to the cloud space the first time): the backup screen once it shows its sizes. */
    private static CalendarUploadingActivity openBackup(CalendarCloudActivity cloud) {
        cloud.findViewById(R.id.cloud_uploading).performClick();
        AppStart.idle(100);
        CalendarUploadingActivity up = AppStart.open(CalendarUploadingActivity.class, shadowOf(cloud).getNextStartedActivity());
        // The screen fills both sizes after it opens, so this waits until both are non-empty.
        until("the sizes", () -> AppStart.text(up, R.id.file_count).length() > 0 && AppStart.text(up, R.id.uploading_size).length() > 0);
        return up;
    }

    private List<File> cloudFiles() {
        File[] files = new File(pcs.getRoot(), "apps/caicalendar").listFiles();
        // listFiles returns null before the first upload creates the folder, so an empty list
        // stands in for it.
        return files == null ? new ArrayList<File>() : java.util.Arrays.asList(files);
    }

    /**
     * Adds up the files' lengths and formats the sum the same way the screens do.
     */
    private static String size(android.content.Context c, File... files) {
        long sum = 0;
        for (File f : files) {
            sum += f.length();
        }
        return Formatter.formatFileSize(c, sum);
    }
}
