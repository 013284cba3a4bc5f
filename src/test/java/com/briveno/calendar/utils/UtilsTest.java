package com.briveno.calendar.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.briveno.calendar.dao.HLDBHelper;
import com.briveno.calendar.entity.FoodballBean;
import com.briveno.calendar.entity.HuangLi;
import com.briveno.calendar.protocol.ResponseString;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The almanac card reads the bundled huangli.db (copied by HLDBHelper), and the World Cup screens read
 * the matches that writeWordcupInfo saved from the server's answer.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void almanacDayFollowsTheDayBranchAndTheSolarMonth() {
		Activity vActivity = Robolectric.buildActivity(Activity.class).create().get();
		new HLDBHelper(vActivity).openDatabase();

		// 2024-02-10 is a 甲辰 day of the 寅 month (立春 was 02-04): 满 day, clashes the dog, 煞 south,
		// lucky hours 寅辰巳申酉亥 (青龙 at 辰 for a 辰 day).
		HuangLi vDay = Utils.getHuangli("2024-02-10");
		assertNotNull(vDay);
		assertEquals("冲狗", vDay.getmChong());
		assertEquals("煞南", vDay.getmSha());
		assertEquals("寅辰巳申酉亥", vDay.getmJishi());
		assertTrue(vDay.getmYi(), vDay.getmYi().contains("纳财"));
		assertTrue(vDay.getmJi(), vDay.getmJi().contains("栽种"));

		// 小寒 on 2014-01-05 starts the 丑 month, so that 子 day repeats the 闭 of 01-04, and the 丑 day
		// after it is 建.
		HuangLi vBefore = Utils.getHuangli("2014-01-04");
		HuangLi vTermDay = Utils.getHuangli("2014-01-05");
		HuangLi vAfter = Utils.getHuangli("2014-01-06");
		assertEquals(vBefore.getmYi(), vTermDay.getmYi());
		assertEquals(vBefore.getmJi(), vTermDay.getmJi());
		assertTrue(vAfter.getmJi(), vAfter.getmJi().contains("动土"));
		assertTrue(vAfter.getmYi(), vAfter.getmYi().contains("上任"));

		assertNull(Utils.getHuangli("1880-01-01"));
	}

	@Test
	public void savedMatchesAreListedByDayAndInFull() {
		List<ResponseString.ResWordcupInfo> vInfos = new ArrayList<ResponseString.ResWordcupInfo>();
		vInfos.add(match(3, "2014-06-14", "06:00", "巴西", "墨西哥"));
		vInfos.add(match(1, "2014-06-13", "04:00", "巴西", "克罗地亚"));
		vInfos.add(match(2, "20140614", "00:00", "墨西哥", "喀麦隆"));
		Utils.writeWordcupInfo(vInfos);

		List<FoodballBean> vDay = Utils.getFoodballInfo("2014-06-14");
		assertEquals(2, vDay.size());
		assertEquals("00:00", vDay.get(0).getTime());
		assertEquals("墨西哥", vDay.get(0).getTeamA());
		assertEquals("06:00", vDay.get(1).getTime());
		assertEquals("20140614", vDay.get(1).getDate());

		List<FoodballBean> vAll = Utils.getFoodballInfo("allmatch");
		assertEquals(3, vAll.size());
		assertEquals(1, vAll.get(0).getMatch_id());
		assertEquals(3, vAll.get(2).getMatch_id());

		assertEquals(0, Utils.getFoodballInfo("2014-06-20").size());
		assertArrayEquals(new int[] { 20140613, 20140614 }, Utils.wordcupDates);

		// A new answer replaces the saved schedule.
		List<ResponseString.ResWordcupInfo> vNext = new ArrayList<ResponseString.ResWordcupInfo>();
		vNext.add(match(64, "2014-07-14", "03:00", "德国", "阿根廷"));
		Utils.writeWordcupInfo(vNext);
		assertEquals(0, Utils.getFoodballInfo("2014-06-14").size());
		assertEquals(1, Utils.getFoodballInfo("allmatch").size());
		assertArrayEquals(new int[] { 20140714 }, Utils.wordcupDates);
	}

	private static ResponseString.ResWordcupInfo match(int pId, String pDate, String pTime, String pA, String pB) {
		ResponseString.ResWordcupInfo vInfo = new ResponseString.ResWordcupInfo();
		vInfo.match_id = pId;
		vInfo.date = pDate;
		vInfo.time = pTime;
		vInfo.group_id = "A";
		vInfo.teamA = pA;
		vInfo.teamB = pB;
		vInfo.score = "";
		return vInfo;
	}
}
