package com.briveno.calendar.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.briveno.calendar.entity.HuangLi;
import com.briveno.calendar.utils.Lunar;
import com.briveno.calendar.utils.Utils;

import java.io.File;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The shipped almanac (assets/huangli.db) is copied into the app's databases folder and read from
 * there; every day of this year and the next has its row, and the day's 冲, 煞 and lucky two-hour
 * periods are those its cyclical day's branch gives.
 */
@RunWith(RobolectricTestRunner.class)
public class HuangLiDatabaseTest {
	private static final String BRANCHES = "子丑寅卯辰巳午未申酉戌亥";
	private static final String ANIMALS = "鼠牛虎兔龙蛇马羊猴鸡狗猪";
	/** 申子辰煞南, 巳酉丑煞东, 寅午戌煞北, 亥卯未煞西 */
	private static final String SHA = "南东北西南东北西南东北西";
	/** The lucky (黄道) periods of a day, by its branch; a branch and the one six after it share them. */
	private static final String[] JISHI = { "子丑卯午申酉", "寅卯巳申戌亥", "子丑辰巳未戌", "子寅卯午未酉",
			"寅辰巳申酉亥", "丑辰午未戌亥" };

	@Test
	public void daysOfThisYearAndNextClashAndAreLuckyAsTheirDayBranchGives() {
		Activity vActivity = Robolectric.buildActivity(Activity.class).create().get();
		new HLDBHelper(vActivity).openDatabase();
		assertEquals(vActivity.getDatabasePath("nhuangli.db").getAbsoluteFile(),
				new File(HLDBHelper.DATABASEFILENAME).getAbsoluteFile());

		Calendar vDay = Calendar.getInstance();
		vDay.set(vDay.get(Calendar.YEAR), Calendar.JANUARY, 1, 12, 0);
		int vEnd = vDay.get(Calendar.YEAR) + 2;
		for (; vDay.get(Calendar.YEAR) < vEnd; vDay.add(Calendar.DAY_OF_MONTH, 1)) {
			String vDate = String.format("%tF", vDay);
			HuangLi vHl = Utils.getHuangli(vDate);
			assertNotNull(vDate, vHl);
			int vBranch = BRANCHES.indexOf(new Lunar(vDay.getTime()).getCyclicaDay().charAt(1));
			assertEquals(vDate, "冲" + ANIMALS.charAt((vBranch + 6) % 12), vHl.getmChong());
			assertEquals(vDate, "煞" + SHA.charAt(vBranch), vHl.getmSha());
			assertEquals(vDate, JISHI[vBranch % 6], vHl.getmJishi());
			assertTrue(vDate, vHl.getmYi().length() > 0 && vHl.getmJi().length() > 0);
		}
	}
}
