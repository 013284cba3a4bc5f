/*
 * Robolectric tests of the greeting-card screens, run against a local calendar server. The long
 * test follows one card from the menu through step one, the card grid, step two, the editor and
 * the greeting lists. Each finished screen's result is handed back to its caller with back. The
 * test then checks the texts drawn on the card and what goes to the share board. The other two
 * tests open screens directly with byIntent: the valentine greeting list, the birthday e-card list
 * with its detail screen, and the birthday shop's pager.
 */
package com.briveno.calendar.ui.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import com.briveno.calendar.R;
import com.briveno.calendar.entity.HekaEntity;
import com.briveno.calendar.ui.activitys.greetingcards.CalendarNewYearCardListActivity;
import com.briveno.calendar.ui.activitys.greetingcards.CalendarNewYearCardStepOneActivity;
import com.briveno.calendar.ui.activitys.greetingcards.CalendarNewYearCardStepTwoActivity;
import com.briveno.calendar.ui.activitys.greetingcards.CalendarNewYearEditActivity;
import com.briveno.calendar.ui.activitys.greetingcards.CalendarNewYearHeCiListsActivity;
import com.briveno.calendar.ui.activitys.greetingcards.CalendarNewYearHeCiListsActivity2;
import com.briveno.calendar.ui.activitys.greetingcards.HekaInfoActivity;
import com.briveno.calendar.ui.activitys.greetingcards.HekaListActivity;
import com.briveno.calendar.ui.activitys.dobandary.CalendarBirthdayShopActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import calendarserver.CalendarServer;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Greeting cards from the menu's "new year card" entry (C-birthday §1 J9-J12). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class GreetingCardTest {
    /**
     * Started in start and stopped in stop, so each test has its own server.
     */
    private CalendarServer server;

    @Before public void start() throws Exception {
        server = AppStart.startServer();
    }

    @After public void stop() {
        AppStart.stopServer(server);
    }

    @Test public void aChosenCardWithAnEditedGreetingIsDrawnAndHandedToTheShareBoard() {
        HomeCalendarActivity home = AppStart.launchHome();
        home.findViewById(R.id.money_txt_icon_id).performClick();
        MenuActivity menu = AppStart.open(MenuActivity.class, shadowOf(home).getNextStartedActivityForResult().intent);
        menu.findViewById(R.id.menu_new_ll).performClick();
        CalendarNewYearCardStepOneActivity one = AppStart.open(CalendarNewYearCardStepOneActivity.class, shadowOf(menu).getNextStartedActivity());
        // The hint layout stays visible until a card has been chosen.
        assertEquals(View.VISIBLE, one.findViewById(R.id.tishi_layout).getVisibility());

        one.findViewById(R.id.content_linn).performClick();
        // The request is kept so that back can deliver the grid's answer against the same request
        // step one made.
        ShadowActivity.IntentForResult askCard = shadowOf(one).getNextStartedActivityForResult();
        CalendarNewYearCardListActivity cards = AppStart.open(CalendarNewYearCardListActivity.class, askCard.intent);
        AbsListView grid = cards.findViewById(R.id.id_gridview);
        assertEquals(24, grid.getAdapter().getCount());
        // Tapping position 5 finishes the grid; the chosen card comes back as a serialized
        // HekaEntity under "heka".
        grid.performItemClick(grid.getAdapter().getView(5, null, grid), 5, 5);
        HekaEntity card = (HekaEntity) back(one, askCard, cards).getSerializableExtra("heka");
        assertEquals(R.drawable.valentime_6, card.getDrawable_id());
        // Once a card comes back, step one hides the hint.
        assertEquals(View.GONE, one.findViewById(R.id.tishi_layout).getVisibility());

        one.findViewById(R.id.next).performClick();
        ShadowActivity.IntentForResult askTwo = shadowOf(one).getNextStartedActivityForResult();
        CalendarNewYearCardStepTwoActivity two = AppStart.open(CalendarNewYearCardStepTwoActivity.class, askTwo.intent);

        CalendarNewYearEditActivity edit = openEditor(two);
        edit.findViewById(R.id.text_chose).performClick();
        ShadowActivity.IntentForResult askHeci = shadowOf(edit).getNextStartedActivityForResult();
        CalendarNewYearHeCiListsActivity lists = AppStart.open(CalendarNewYearHeCiListsActivity.class, askHeci.intent);
        // Let the pager build its tabs and fragments before they are read.
        AppStart.idle(300);
        android.support.v4.view.ViewPager pager = lists.findViewById(R.id.bir_shop_main_layout);
        assertEquals("生日祝福", pager.getAdapter().getPageTitle(pager.getCurrentItem()).toString());
        // The second fragment the manager holds is the one read for the list of greeting rows.
        ListView heci = ((android.support.v4.app.FragmentActivity) lists).getSupportFragmentManager().getFragments().get(1)
                .getView().findViewById(R.id.heci_list_view);
        // Kept so that the same text can be looked for later in the editor, on the drawn card and
        // in step one's extras.
        String chosen = heci.getAdapter().getItem(3).toString();
        heci.performItemClick(heci.getAdapter().getView(3, null, heci), 3, 3);
        back(edit, askHeci, lists);
        EditText text = edit.findViewById(R.id.heci_content_edit);
        assertEquals(chosen, text.getText().toString());

        // new char[120] is 120 '\0' characters, and each becomes 福, which gives a greeting longer
        // than the editor accepts.
        text.setText(new String(new char[120]).replace('\0', '福'));
        // The field keeps only 99 characters, the counter reads full, and a toast states the
        // limit.
        assertEquals(99, text.getText().length());
        assertEquals("99/99", AppStart.text(edit, R.id.input_prompt));
        assertEquals("千言万语太长, 请将真情浓缩在99个字内!", ShadowToast.getTextOfLatestToast());
        // Put the chosen greeting back, untick the checkbox and sign the card before finishing the
        // editor.
        text.setText(chosen);
        ((CheckBox) edit.findViewById(R.id.check_box_event)).setChecked(false);
        ((EditText) edit.findViewById(R.id.to_value)).setText("小红");
        ((EditText) edit.findViewById(R.id.from_value)).setText("小明");
        // next finishes the editor; because openEditor does not keep the request, back is called
        // with null and builds its own intent.
        edit.findViewById(R.id.next).performClick();
        back(two, null, edit);

        // Reopening the editor shows both names from the previous pass.
        edit = openEditor(two);
        assertEquals("the signature is kept", "小明", ((EditText) edit.findViewById(R.id.from_value)).getText().toString());
        assertEquals("小红", ((EditText) edit.findViewById(R.id.to_value)).getText().toString());
        // last leaves the editor, and its result is handed back the same way.
        edit.findViewById(R.id.last).performClick();
        back(two, null, edit);

        View card2 = two.findViewById(R.id.id_heka_image);
        // Draw the card view into a bitmap-backed canvas; under legacy graphics the shadow canvas
        // records each text drawn on it.
        android.graphics.Canvas canvas = new android.graphics.Canvas(Bitmap.createBitmap(card2.getWidth(), card2.getHeight(), Bitmap.Config.ARGB_8888));
        card2.draw(canvas);
        org.robolectric.shadows.ShadowLegacyCanvas onCard = org.robolectric.shadow.api.Shadow.extract(canvas);
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < onCard.getTextHistoryCount(); i++) {
            texts.append(onCard.getDrawnTextEvent(i).text).append('|');
        }
        // Both names must each be a whole drawn text, while only the greeting's first six
        // characters must appear among the drawn texts.
        assertTrue(texts.toString(), texts.indexOf("小红|") >= 0 && texts.indexOf("小明|") >= 0 && texts.indexOf(chosen.substring(0, 6)) >= 0);

        // The share call sets the static lastShare; clearing it first means the check sees only
        // this click's share.
        UMSocialService.lastShare = null;
        two.findViewById(R.id.next).performClick();
        UMSocialService.Share share = UMSocialService.lastShare;
        assertNotNull("nothing shared", share);
        assertEquals(CalendarNewYearCardStepTwoActivity.class.getName(), share.activity);
        Bitmap drawn = share.contents.get(SHARE_MEDIA.WEIXIN).getShareImage().getBitmap();
        // The shadow bitmap's description records how it was made, so it names the chosen card's
        // drawable.
        assertTrue(shadowOf(drawn).getDescription(), shadowOf(drawn).getDescription().contains("valentime_6"));
        assertTrue(share.contents.get(SHARE_MEDIA.SINA).getShareContent().contains("彩日历"));

        // Going back to step one and forward again checks that step one passes the greeting and
        // both names on as "heci", "to_p" and "from_p".
        two.findViewById(R.id.last).performClick();
        back(one, askTwo, two);
        one.findViewById(R.id.next).performClick();
        Intent again = shadowOf(one).getNextStartedActivityForResult().intent;
        assertEquals("step one hands back the greeting", chosen + "|小红|小明", again.getStringExtra("heci") + "|" + again.getStringExtra("to_p") + "|" + again.getStringExtra("from_p"));
    }

    @Test public void theValentineListReturnsTheGreetingTapped() {
        CalendarNewYearHeCiListsActivity2 list = byIntent(CalendarNewYearHeCiListsActivity2.class);
        ListView rows = list.findViewById(R.id.id_heci_list);
        // This list has 68 greetings; tapping one finishes it at once with RESULT_OK and the
        // greeting's text under "heci".
        assertEquals(68, rows.getAdapter().getCount());
        rows.performItemClick(rows.getAdapter().getView(2, null, rows), 2, 2);
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertTrue(shadowOf(list).getResultIntent().getStringExtra("heci").startsWith("宝贝吾爱"));
    }

    @Test public void birthdayECardsShowTheirPictureAndGreetingAndShareAScreenshot() {
        HekaListActivity list = byIntent(HekaListActivity.class);
        AbsListView grid = list.findViewById(R.id.id_gridview);
        assertEquals(16, grid.getAdapter().getCount());
        // Tapping the fourth e-card starts its detail screen.
        grid.performItemClick(grid.getAdapter().getView(3, null, grid), 3, 3);
        HekaInfoActivity info = AppStart.open(HekaInfoActivity.class, shadowOf(list).getNextStartedActivity());
        assertTrue(AppStart.text(info, R.id.descption_content).startsWith("这是一个特殊的日子"));
        // The cast fails unless the picture is a BitmapDrawable, so the kind of picture is checked
        // as well as its presence.
        android.graphics.drawable.BitmapDrawable picture = (android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) info.findViewById(R.id.image_select)).getDrawable();
        assertNotNull("no picture", picture);
        // Cleared so the check below sees only the share from the submit button.
        UMSocialService.lastShare = null;
        info.findViewById(R.id.id_submit_btn).performClick();
        UMSocialService.Share share = UMSocialService.lastShare;
        assertNotNull("nothing shared", share);
        assertNotNull(share.contents.get(SHARE_MEDIA.WEIXIN_CIRCLE).getShareImage().getBitmap());
        assertTrue(share.contents.get(SHARE_MEDIA.TENCENT).getShareContent().contains("生日的祝福"));

        CalendarBirthdayShopActivity shop = byIntent(CalendarBirthdayShopActivity.class);
        AppStart.idle(300);
        android.support.v4.view.ViewPager pager = shop.findViewById(R.id.bir_shop_main_layout);
        // The shop opens on the middle of its three tabs.
        assertEquals(1, pager.getCurrentItem());
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles.add(pager.getAdapter().getPageTitle(i).toString());
        }
        assertEquals("[贺卡, 礼物(货到付款), 聚会]", titles.toString());
        assertTrue(shop.findViewById(R.id.title_layout) instanceof android.support.v4.view.PagerTabStrip);
        // Switch to the cards tab and give its fragment time to build its view.
        pager.setCurrentItem(0);
        AppStart.idle(500);
        // The card grid is read from the first fragment the manager holds.
        grid = shop.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.id_gridview);
        assertEquals(16, grid.getAdapter().getCount());
        grid.performItemClick(grid.getAdapter().getView(15, null, grid), 15, 15);
        Intent card = shadowOf(shop).getNextStartedActivity();
        // The last card's position goes out as "index", and the detail screen it opens shows that
        // card's own text.
        assertEquals(15, card.getIntExtra("index", -1));
        info = AppStart.open(HekaInfoActivity.class, card);
        assertTrue(AppStart.text(info, R.id.descption_content).startsWith("只有懂得生活的人"));
    }

    /** A screen nothing in the app starts, started by an intent naming it. */
    private static <T extends Activity> T byIntent(Class<T> cls) {
        // The intent carries only the class, with no extras, so the screen starts from its
        // defaults.
        return AppStart.open(cls, new Intent(org.robolectric.RuntimeEnvironment.getApplication(), cls));
    }

    private static CalendarNewYearEditActivity openEditor(CalendarNewYearCardStepTwoActivity two) {
        // Tapping the card image starts the editor for a result; the request is dropped here, so
        // back builds its own intent later.
        two.findViewById(R.id.id_heka_image).performClick();
        return AppStart.open(CalendarNewYearEditActivity.class, shadowOf(two).getNextStartedActivityForResult().intent);
    }

    /** Hands a finished screen's result to the screen that started it; returns the result's data. */
    private static Intent back(Activity caller, ShadowActivity.IntentForResult asked, Activity done) {
        // Run queued main-looper work so the click's finish and result have happened before they
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.isFinishing());
        ShadowActivity sd = shadowOf(done);
        // When no request was kept, a new intent from the caller to the finished screen's class is
        // used to deliver the result.
        Intent to = asked != null ? asked.intent : new Intent(caller, done.getClass());
        shadowOf(caller).receiveResult(to, sd.getResultCode(), sd.getResultIntent());
        // Idle again so the caller's handling of the result completes before the caller is
        // inspected.
        shadowOf(Looper.getMainLooper()).idle();
        return sd.getResultIntent();
    }
}
