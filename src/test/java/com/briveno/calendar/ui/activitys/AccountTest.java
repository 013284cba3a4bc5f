/*
 * Drives the account screens from home's cloud entry: registering, logging in with an own account
 * or through a social web page, and the personal centre, where details are shown and changed and
 * the user logs out. Each test starts the local calendar server and points the cloud space folder
 * at a fresh temporary folder, and start() also sets up a Wi-Fi device. The helpers tap a button
 * and return the message it shows, and the tests check the messages against GlobalConfig's static
 * login fields and the values kept in PreferencesWrapper. Accounts live on the server, so within
 * one test a later screen sees the accounts an earlier one registered.
 */
package com.briveno.calendar.ui.activitys;

import static com.briveno.calendar.ui.activitys.AppStart.launchHome;
import static com.briveno.calendar.ui.activitys.AppStart.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import com.briveno.calendar.R;
import com.briveno.calendar.start.AppHost;
import com.briveno.calendar.ui.activitys.curriculum.CalendarCloudActivity;
import com.briveno.calendar.ui.activitys.users.CalendarLoginActivity;
import com.briveno.calendar.ui.activitys.users.CalendarUserCenterActivity;
import com.briveno.calendar.ui.activitys.users.CalendarUserRegisterActivity;
import com.briveno.calendar.ui.activitys.users.CalendarWebLoginActivity;
import com.briveno.calendar.utils.GlobalConfig;
import com.briveno.calendar.utils.PreferencesWrapper;
import calendarserver.CalendarServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Accounts from home's cloud entry: register, log in (own and social), the account centre (E §1 J1-J5). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class AccountTest {
    /**
     * A fresh folder for each test, used as the cloud space's storage; the account centre test
     * puts a file in it to set how much space counts as used.
     */
    @Rule public TemporaryFolder pcs = new TemporaryFolder();
    private CalendarServer server;

    @Before public void start() throws Exception {
        server = AppStart.startServer();
        // System properties are shared by the whole JVM, so stop() clears this one and no later
        // test points at a folder that has been deleted.
        System.setProperty("calendar.pcs.dir", pcs.getRoot().getPath());
        AppHost.wifi();
    }

    @After public void stop() {
        System.clearProperty("calendar.pcs.dir");
        AppStart.stopServer(server);
    }

    @Test public void registerRefusesEachMistakeAndATakenName() {
        CalendarLoginActivity login = loginFromHome();
        CalendarUserRegisterActivity reg = openRegister(login);
        // Each row holds the name, the password, the repeated password and the message expected.
        // Rows 4 and 5 use 5 and 17 characters, both outside 6 to 16. Row 6 is a 10-digit number
        // and row 7 an address with no dot after the @, and both are refused as neither a phone
        // number nor an e-mail address.
        String[][] mistakes = {
                { "", "secret1", "secret1", "手机号或邮箱不能为空" },
                { "user@mail.com", "", "", "密码不能为空" },
                { "user@mail.com", "secret1", "secret2", "两次输入的密码不一致" },
                { "user@mail.com", "12345", "12345", "密码长度为6-16位" },
                { "user@mail.com", "12345678901234567", "12345678901234567", "密码长度为6-16位" },
                { "1380000000", "secret1", "secret1", "请输入正确的手机号或邮箱" },
                { "user@mail", "secret1", "secret1", "请输入正确的手机号或邮箱" } };
        // The same screen is reused for every row, because a refusal must leave the form open for
        // the next try.
        for (String[] m : mistakes) {
            assertEquals(m[3], submit(reg, m[0], m[1], m[2]));
            assertFalse(reg.isFinishing());
        }
        // A successful register finishes the form, so a new one is opened for each later
        // registration.
        assertEquals("注册成功！", submit(reg, "user@mail.com", "secret1", "secret1"));
        assertTrue(reg.isFinishing());
        reg = openRegister(login);
        // An 11-digit number is accepted as a phone account, where the 10-digit one above was
        // refused.
        assertEquals("注册成功！", submit(reg, "13800000000", "secret1", "secret1"));

        // The e-mail address is already registered on the server, so a different password still
        // fails and the form stays open.
        reg = openRegister(login);
        assertEquals("注册失败！", submit(reg, "user@mail.com", "other12", "other12"));
        assertFalse(reg.isFinishing());
    }

    @Test public void loginKeepsTheUserSocialPagesLogInOrFailAndForgotOpensItsPage() {
        CalendarLoginActivity login = loginFromHome();
        assertEquals("注册成功！", submit(openRegister(login), "user@mail.com", "secret1", "secret1"));
        // A successful login finishes the login screen and stores the account in both GlobalConfig
        // and the preferences, under the keys used here as they stand.
        assertEquals("登录成功！", logIn(login, "user@mail.com", "secret1"));
        assertTrue(login.isFinishing());
        assertTrue(GlobalConfig.Is_Login);
        assertTrue(GlobalConfig.System_uid > 0);
        assertEquals("user@mail.com", GlobalConfig.User_Account);
        PreferencesWrapper prefs = new PreferencesWrapper(login);
        assertTrue(prefs.getBooleanValue("Is_Login", false));
        assertEquals("user@mail.com", prefs.getStringValue("UserName", null));
        assertEquals("secret1", prefs.getStringValue("passwrod", null));
        assertEquals(GlobalConfig.System_uid, prefs.getIntValue("System_uid", 0));

        // QQ: the portal's page ends on o.txt with the account it made
        login = AppStart.open(CalendarLoginActivity.class, new Intent(login, CalendarLoginActivity.class));
        // The phone account is registered first, because the page's closing URL below logs in with
        // exactly this name and password.
        assertEquals("注册成功！", submit(openRegister(login), "13800000000", "qqpass1", "qqpass1"));
        CalendarWebLoginActivity web = openWeb(login, R.id.other_login_qq, 1);
        // The web login activity's WebView is the first child of its content frame.
        WebView page = (WebView) ((android.view.ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://www.calendar-portal.example/social.php?type=qq", shadowOf(page).getLastLoadedUrl());
        // No page really loads here, so the client's onPageStarted is called directly with the
        // closing URL. The toast count is taken before the call, so waiting for it to grow catches
        // the new message.
        int toasts = ShadowToast.shownToastCount();
        shadowOf(page).getWebViewClient().onPageStarted(page,
                "http://www.calendar-portal.example/tencent/o.txt?username=13800000000&userpwd=qqpass1", null);
        until("social login", () -> ShadowToast.shownToastCount() > toasts);
        assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(web.isFinishing());
        // The web screen answers request code 1 with result code 1; delivering that to the login
        // screen by hand makes it finish with the social account now kept.
        assertEquals(1, shadowOf(web).getResultCode());
        shadowOf(login).receiveResult(web.getIntent(), 1, null);
        assertTrue(login.isFinishing());
        assertEquals("13800000000", GlobalConfig.User_Account);
        assertEquals("13800000000", prefs.getStringValue("UserName", null));
        assertEquals("qqpass1", prefs.getStringValue("passwrod", null));

        // Sina: the page ends on f.txt
        login = AppStart.open(CalendarLoginActivity.class, new Intent(login, CalendarLoginActivity.class));
        web = openWeb(login, R.id.other_login_sina, 2);
        page = (WebView) ((android.view.ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://www.calendar-portal.example/social.php?type=sina", shadowOf(page).getLastLoadedUrl());
        // The Sina page closes on a URL that carries no account.
        shadowOf(page).getWebViewClient().onPageStarted(page, "http://www.calendar-portal.example/sina/f.txt", null);
        // Read without waiting: the failure message is expected to appear during the call itself,
        // and the login screen stays open for another try.
        assertEquals("授权失败！", ShadowToast.getTextOfLatestToast());
        assertTrue(web.isFinishing());
        assertFalse(login.isFinishing());

        // The forgotten-password link starts a browser view intent for a web page instead of an
        // activity of the app.
        login.findViewById(R.id.login_find_pwd).performClick();
        Intent page2 = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page2.getAction());
        assertEquals("http://www.calendar-site.example/api/getpass/", page2.getDataString());
    }

    @Test public void accountCentreShowsChangesAndLogsOutTheUser() throws Exception {
        CalendarLoginActivity login = loginFromHome();
        assertEquals("注册成功！", submit(openRegister(login), "user@mail.com", "secret1", "secret1"));
        assertEquals("登录成功！", logIn(login, "user@mail.com", "secret1"));
        CalendarCloudActivity cloud = AppStart.open(CalendarCloudActivity.class, new Intent(login, CalendarCloudActivity.class));
        cloud.findViewById(R.id.cloud_uploading).performClick(); // binds the cloud space (Baidu sign-in)
        AppStart.idle(100);
        // Binding the cloud space starts a sign-in activity; only its start is checked.
        assertNotNull(shadowOf(cloud).getNextStartedActivity());

        java.io.File held = pcs.newFile("held.bin"); // the cloud space is half used (a sparse file)
        try (java.io.RandomAccessFile f = new java.io.RandomAccessFile(held, "rw")) {
            // A sparse file of half the capacity makes the used space exactly half, so the
            // progress bar below reads 50 out of 100.
            f.setLength(com.baidu.pcs.BaiduPCSClient.CAPACITY / 2);
        }

        cloud.findViewById(R.id.personal_center_btn).performClick();
        CalendarUserCenterActivity centre = AppStart.open(CalendarUserCenterActivity.class, shadowOf(cloud).getNextStartedActivity());
        // The details arrive after the screen opens, so the test waits until both the e-mail and
        // the used space are filled in.
        until("the account's details", () -> AppStart.text(centre, R.id.email_value).length() > 0
                && AppStart.text(centre, R.id.size_used).length() > 0);
        assertEquals("user@mail.com", AppStart.text(centre, R.id.name_value));
        assertEquals("user@mail.com", AppStart.text(centre, R.id.email_value));
        // The account was registered with an e-mail address only, so no phone number is shown.
        assertEquals("", AppStart.text(centre, R.id.tel_value));
        assertEquals(View.VISIBLE, centre.findViewById(R.id.size_status).getVisibility());
        assertEquals(50, ((android.widget.ProgressBar) centre.findViewById(R.id.size_status)).getProgress());
        assertTrue(AppStart.text(centre, R.id.size_used).startsWith("已用空间："));
        assertTrue(AppStart.text(centre, R.id.size_no_used).startsWith("剩余空间："));

        PreferencesWrapper prefs = new PreferencesWrapper(centre);
        // Each tap of the Wi-Fi switch writes isWifi at once; each read passes the opposite
        // default, so only a value that was really stored can pass.
        centre.findViewById(R.id.is_wifi).findViewById(R.id.off_tv).performClick();
        assertFalse(prefs.getBooleanValue("isWifi", true));
        centre.findViewById(R.id.is_wifi).findViewById(R.id.on_tv).performClick();
        assertTrue(prefs.getBooleanValue("isWifi", false));

        // Reset shows the old-password row and lets the password be changed along with the
        // details.
        centre.findViewById(R.id.reset_pwd_btn).performClick();
        assertEquals(View.VISIBLE, centre.findViewById(R.id.oldpwd_layout).getVisibility());
        ((EditText) centre.findViewById(R.id.old_pwd_value)).setText("secret1");
        ((EditText) centre.findViewById(R.id.new_pwd_value)).setText("newpass2");
        ((EditText) centre.findViewById(R.id.email_value)).setText("other@mail.com");
        ((EditText) centre.findViewById(R.id.tel_value)).setText("138 0000 0001");
        assertEquals("修改成功！", tapForToast(centre, R.id.finish_pwd_btn));
        assertEquals(View.GONE, centre.findViewById(R.id.oldpwd_layout).getVisibility());
        assertEquals("newpass2", GlobalConfig.User_Pwd); // what the sync on leaving logs in with
        assertEquals("newpass2", prefs.getStringValue("passwrod", null));

        // Logging out finishes the centre and clears the login flag, the name and the uid, both in
        // memory and in the preferences.
        centre.findViewById(R.id.login_out).performClick();
        assertTrue(centre.isFinishing());
        assertFalse(GlobalConfig.Is_Login);
        assertFalse(prefs.getBooleanValue("Is_Login", true));
        assertEquals("", prefs.getStringValue("UserName", null));
        assertEquals(0, prefs.getIntValue("System_uid", -1));

        // Now that the user is logged out, the same button leads to the login screen again.
        cloud.findViewById(R.id.personal_center_btn).performClick();
        login = AppStart.open(CalendarLoginActivity.class, shadowOf(cloud).getNextStartedActivity());
        // The old password is refused after the change and the new one logs in, so the change
        // reached the server.
        assertEquals("密码错误", logIn(login, "user@mail.com", "secret1"));
        assertEquals("登录成功！", logIn(login, "user@mail.com", "newpass2"));
        cloud.findViewById(R.id.personal_center_btn).performClick();
        CalendarUserCenterActivity again = AppStart.open(CalendarUserCenterActivity.class, shadowOf(cloud).getNextStartedActivity());
        until("the changed details", () -> AppStart.text(again, R.id.email_value).equals("other@mail.com"));
        assertEquals("13800000001", AppStart.text(again, R.id.tel_value));
    }

    @Test public void accountCentreSavesTheDetailsOfANameWithADash() {
        CalendarLoginActivity login = loginFromHome();
        assertEquals("注册成功！", submit(openRegister(login), "first-last@mail.com", "secret1", "secret1"));
        assertEquals("登录成功！", logIn(login, "first-last@mail.com", "secret1"));
        CalendarCloudActivity cloud = AppStart.open(CalendarCloudActivity.class, new Intent(login, CalendarCloudActivity.class));
        cloud.findViewById(R.id.personal_center_btn).performClick();
        CalendarUserCenterActivity centre = AppStart.open(CalendarUserCenterActivity.class, shadowOf(cloud).getNextStartedActivity());
        until("the account's details", () -> AppStart.text(centre, R.id.email_value).length() > 0);
        // Reset was not tapped, so the new-password field stays disabled and saving sends only the
        // details; the password kept afterwards is still the old one.
        assertFalse(centre.findViewById(R.id.new_pwd_value).isEnabled()); // only the details are sent
        ((EditText) centre.findViewById(R.id.tel_value)).setText("13800000001");
        assertEquals("修改成功！", tapForToast(centre, R.id.finish_pwd_btn));
        assertEquals("secret1", GlobalConfig.User_Pwd);
    }

    /** Home -> left menu cloud -> personal centre while logged out: the login screen. */
    static CalendarLoginActivity loginFromHome() {
        // Launches home, opens the cloud screen from the left menu and taps the personal centre
        // while no one is logged in.
        HomeCalendarActivity home = launchHome();
        CalendarCloudActivity cloud = AppStart.openCloud(home);
        cloud.findViewById(R.id.personal_center_btn).performClick();
        return AppStart.open(CalendarLoginActivity.class, shadowOf(cloud).getNextStartedActivity());
    }

    /**
     * The register button starts the register activity, which is then built from the intent it
     * started.
     */
    static CalendarUserRegisterActivity openRegister(CalendarLoginActivity login) {
        login.findViewById(R.id.register_btn).performClick();
        return AppStart.open(CalendarUserRegisterActivity.class, shadowOf(login).getNextStartedActivity());
    }

    /** Types the register form, taps register and returns the message it shows. */
    static String submit(Activity reg, String name, String pwd, String pwd2) {
        ((EditText) reg.findViewById(R.id.register_name_edit)).setText(name);
        ((EditText) reg.findViewById(R.id.register_pwd_edit)).setText(pwd);
        ((EditText) reg.findViewById(R.id.register_pwd2_edit)).setText(pwd2);
        return tapForToast(reg, R.id.sure_register);
    }

    /** Types the account and password into the login screen, taps login and returns its message. */
    static String logIn(Activity login, String name, String pwd) {
        ((EditText) login.findViewById(R.id.login_name_edit)).setText(name);
        ((EditText) login.findViewById(R.id.login_pwd_edit)).setText(pwd);
        return tapForToast(login, R.id.login_btn);
    }

    /**
     * Counts toasts before the tap and waits until one more has been shown, so even a message
     * equal to the previous one is caught; then returns the text of the latest toast.
     */
    static String tapForToast(Activity a, int id) {
        int toasts = ShadowToast.shownToastCount();
        a.findViewById(id).performClick();
        until("a message", () -> ShadowToast.shownToastCount() > toasts);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Asserts that the social button asked for a result with request code 1 and a login extra
     * naming the kind (1 for QQ and 2 for Sina in these tests), then opens that screen.
     */
    private static CalendarWebLoginActivity openWeb(CalendarLoginActivity login, int button, int kind) {
        login.findViewById(button).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
        assertNotNull(asked);
        assertEquals(1, asked.requestCode);
        assertEquals(kind, asked.intent.getIntExtra("login", 0));
        return AppStart.open(CalendarWebLoginActivity.class, asked.intent);
    }
}
