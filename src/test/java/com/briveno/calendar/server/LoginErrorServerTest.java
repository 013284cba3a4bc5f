/*
 * Robolectric tests of the login screen's error toasts, one against a local CalendarServer and one
 * against an address with no listener. setUp starts the server and a Wi-Fi network, but each test
 * sets "calendar.server" itself, since the second points it somewhere else. logIn fills in the
 * name and password, taps login and drives the main looper until a new toast appears. It returns
 * the activity, so each test can check that the screen stayed open after the error.
 */
package com.briveno.calendar.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;

import calendarserver.CalendarServer;

import com.briveno.calendar.R;
import com.briveno.calendar.protocol.ApiHelper;
import com.briveno.calendar.protocol.RequestString;
import com.briveno.calendar.start.AppHost;
import com.briveno.calendar.ui.activitys.users.CalendarLoginActivity;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The protocol's error paths as the login screen shows them: the server's answer to a wrong password
 * (1202), and a request that no server answers.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginErrorServerTest {

	private CalendarServer mServer;

	@Before
	public void setUp() throws Exception {
		mServer = CalendarServer.start(0);
		AppHost.wifi();
	}

	@After
	public void tearDown() {
		System.clearProperty("calendar.server");
		mServer.stop();
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		// The account is first registered with "secret1" and the answer awaited (up to 500 tries
		// of 10 ms), so the login below meets a known name with a different password.
		System.setProperty("calendar.server", mServer.getUrl());
		final Message[] answer = new Message[1];
		RequestString.RegisterUser reg = new RequestString.RegisterUser();
		reg.username = "user@mail.com";
		reg.userpwd = "secret1";
		reg.regtype = 1;
		new ApiHelper(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				answer[0] = msg;
			}
		}).newPost(reg);
		for (int i = 0; i < 500 && answer[0] == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull(answer[0]);

		Activity login = logIn("user@mail.com", "wrong12");
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
	}

	@Test
	public void requestNobodyAnswersShowsTheNetworkFailure() throws Exception {
		// Binding to port 0 gets a port from the system; closing the socket leaves that port with
		// no listener, so the app's connection is refused.
		ServerSocket closed = new ServerSocket(0);
		int port = closed.getLocalPort();
		closed.close();
		System.setProperty("calendar.server", "http://127.0.0.1:" + port);

		Activity login = logIn("user@mail.com", "secret1");
		assertEquals("登录失败！\n请检查网络！", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
	}

	/** Types the name and password into the login screen, taps login and waits for its message. */
	private static Activity logIn(String name, String pwd) throws Exception {
		AppHost.top(CalendarLoginActivity.class);
		Activity login = Robolectric.buildActivity(CalendarLoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_name_edit)).setText(name);
		((EditText) login.findViewById(R.id.login_pwd_edit)).setText(pwd);
		// The toast count is taken before the click so that a toast shown earlier cannot end the
		// wait.
		int toasts = ShadowToast.shownToastCount();
		login.findViewById(R.id.login_btn).performClick();
		// After 1000 tries of about 10 ms the loop gives up, and the caller's assertion on the
		// latest toast then fails.
		for (int i = 0; i < 1000 && ShadowToast.shownToastCount() == toasts; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return login;
	}
}
