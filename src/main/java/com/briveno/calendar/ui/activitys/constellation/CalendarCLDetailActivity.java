/*
 * Shows the horoscope for one saved sign on two pages, today and tomorrow, in a ViewPager whose
 * page views are inflated once and rebound in place. The sign index and header image come from
 * preferences at start and from the picker's result later. showSign stores the index and calls
 * bindPages, which reads the shared ConstellationListInfo and fills each page, blanking it when a
 * list or the index is missing. If the lists are absent at start, a request is made and mWaitData
 * rebinds every second until both exist or ten runs have passed. The top bar colour follows skin
 * changes.
 */
package com.briveno.calendar.ui.activitys.constellation;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briveno.calendar.R;
import com.briveno.calendar.business.ConstellationBiz;
import com.briveno.calendar.entity.ConstellationInfo;
import com.briveno.calendar.entity.ConstellationListInfo;
import com.briveno.calendar.ui.activitys.BaseActivity;
import com.briveno.calendar.ui.activitys.settings.CalendarSetSelectCLActivity;
import com.briveno.calendar.ui.skin.SimpleSkin;
import com.briveno.calendar.ui.skin.SimpleSkinInterface;
import com.briveno.calendar.utils.PreferencesWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * 星座运势详情：所选星座的今日、明日运势（两页）。
 * The sign is the saved "cl_position", an index into ConstellationListInfo's Today and Tomorrow
 * lists (12 signs in the order of CalendarSetSelectCLActivity). The button on the right picks
 * another sign.
 */
public class CalendarCLDetailActivity extends BaseActivity implements SimpleSkinInterface {

	/** start code of CalendarSetSelectCLActivity that hands the choice back under 1015 */
	private static final int SELECT_CL = 1010;
	/**
	 * The resultCode the picker must return for its choice to be applied; any other code,
	 * including RESULT_CANCELED, leaves the sign unchanged.
	 */
	private static final int SELECT_CL_RESULT = 1015;

	/**
	 * In each array, index i holds star i+1 of its row, and setLevel compares that index with the
	 * level.
	 */
	private static final int[] SUMMARY_IDS = { R.id.vp_img_summary_level_1, R.id.vp_img_summary_level_2,
			R.id.vp_img_summary_level_3, R.id.vp_img_summary_level_4, R.id.vp_img_summary_level_5 };
	private static final int[] LOVE_IDS = { R.id.vp_img_love_level_1, R.id.vp_img_love_level_2,
			R.id.vp_img_love_level_3, R.id.vp_img_love_level_4, R.id.vp_img_love_level_5 };
	private static final int[] WEALTH_IDS = { R.id.vp_img_wealth_level_1, R.id.vp_img_wealth_level_2,
			R.id.vp_img_wealth_level_3, R.id.vp_img_wealth_level_4, R.id.vp_img_wealth_level_5 };

	private RelativeLayout mTopBar;
	private TextView mTitle;
	private ImageView mTopImg;
	private ImageView mCursor;
	private ViewPager mPager;
	/**
	 * The two pages are filled in initView. The adapter hands out these same views, so rebinding
	 * updates what is on screen without notifying the adapter.
	 */
	private List<View> mPages = new ArrayList<View>();

	private PreferencesWrapper mPW;
	/**
	 * The sign index bindPage uses to pick from each list; an index out of range leaves the pages
	 * blank.
	 */
	private int mPosition;

	private Handler mHandler = new Handler();
	/**
	 * Counts mWaitData runs and is never reset, so the retry window applies once per activity
	 * instance.
	 */
	private int mRetries = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_cl_detail);
		mPW = new PreferencesWrapper(this);
		initView();
		// Comes after initView because onRefreshSkin uses mTopBar.
		SimpleSkin.getInstance().addListenerEx("cl_detail", this);
		// Runs before the data check, so the title, header image and any lists already loaded show
		// at once. The defaults are index 0 and the first today image.
		showSign(mPW.getIntValue("cl_position", 0), mPW.getIntValue("cl_detail_imgid", R.drawable.detail_star_today_1));

		// The horoscope is normally loaded by the home screen; without it, load it now. A request
		// fills the lists later, so the pages are bound again until it has arrived.
		if (!hasData()) {
			ConstellationBiz.isRequestCL(this);
			// The first rebind comes one second later, and mWaitData then reschedules itself.
			mHandler.postDelayed(mWaitData, 1000);
		}
	}

	private void initView() {
		mTopBar = (RelativeLayout) __findViewById(R.id.detail_id_top_bar);
		mTitle = (TextView) __findViewById(R.id.detail_text_top);
		mTopImg = (ImageView) __findViewById(R.id.detail_id_top_img);
		mCursor = (ImageView) __findViewById(R.id.cursor);
		mPager = (ViewPager) __findViewById(R.id.detail_id_content_vp);

		((Button) __findViewById(R.id.detail_id_back_btn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((Button) __findViewById(R.id.detail_id_submit_btn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker gets SELECT_CL both in the start extra and as the request code; its
				// reply is handled in onActivityResult.
				Intent intent = new Intent(CalendarCLDetailActivity.this, CalendarSetSelectCLActivity.class);
				intent.putExtra("start", SELECT_CL);
				startActivityForResult(intent, SELECT_CL);
			}
		});
		((TextView) __findViewById(R.id.detail_id_title_tv_today)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPager.setCurrentItem(0);
			}
		});
		((TextView) __findViewById(R.id.detail_id_title_tv_tomorrow)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPager.setCurrentItem(1);
			}
		});

		LayoutInflater vInflater = LayoutInflater.from(this);
		// Inflating the same layout twice gives two separate view trees with the same ids.
		// bindPage looks ids up inside one page, so the two pages do not clash.
		mPages.add(vInflater.inflate(R.layout.calendar_cl_detail_vpshow, null)); // 今日
		mPages.add(vInflater.inflate(R.layout.calendar_cl_detail_vpshow, null)); // 明日
		// Set after both pages exist, because getCount reads mPages.size().
		mPager.setAdapter(new DetailPagerAdapter());
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			// Swipes and tab taps both arrive here, since setCurrentItem also fires
			// onPageSelected. With a 360 px cursor, page 1 moves it to x=360 and page 0 moves it
			// back to 0.
			@Override
			public void onPageSelected(int position) {
				// The cursor is one tab wide and slides under the selected tab.
				mCursor.setTranslationX(position * mCursor.getWidth());
			}
		});
	}

	private void showSign(int position, int detailImgId) {
		mPosition = position;
		// The title is always the saved cl_name, even when the index came from the picker's
		// result.
		mTitle.setText(mPW.getStringValue("cl_name", ""));
		mTopImg.setImageResource(detailImgId);
		bindPages();
	}

	/**
	 * Both lists are needed; one list without the other still counts as missing and keeps the
	 * retries going.
	 */
	private boolean hasData() {
		ConstellationListInfo vInfo = ConstellationListInfo.getInstance();
		return vInfo.getToday() != null && vInfo.getTomorrow() != null;
	}

	private Runnable mWaitData = new Runnable() {
		@Override
		public void run() {
			// Binding before the check means even the last run shows whatever has arrived,
			// including a single list.
			bindPages();
			// Gives the request about ten seconds.
			if (!hasData() && ++mRetries < 10) {
				// The first run comes at 1 s and bumps mRetries to 1; run k sets it to k and
				// reposts only while k < 10. That gives at most ten runs, the last about ten
				// seconds after start.
				mHandler.postDelayed(this, 1000);
			}
		}
	};

	private void bindPages() {
		ConstellationListInfo vInfo = ConstellationListInfo.getInstance();
		// Index 0 is today and 1 is tomorrow, matching the order of the tab listeners and mPages.
		bindPage(mPages.get(0), vInfo.getToday());
		bindPage(mPages.get(1), vInfo.getTomorrow());
	}

	/** A missing list or sign leaves the page empty. */
	private void bindPage(View page, List<ConstellationInfo> list) {
		ConstellationInfo info = null;
		// The bounds check covers an index beyond the list's size; for example, position 11 with a
		// 5-item list blanks the page.
		if (list != null && mPosition >= 0 && mPosition < list.size()) {
			info = list.get(mPosition);
		}
		// Every view is overwritten, so a blank page shows five unlit stars and empty texts rather
		// than the previous sign's values.
		setLevel(page, SUMMARY_IDS, info == null ? 0 : info.getSummary());
		setLevel(page, LOVE_IDS, info == null ? 0 : info.getLove());
		setLevel(page, WEALTH_IDS, info == null ? 0 : info.getWealth());
		((TextView) page.findViewById(R.id.vp_tv_health)).setText(info == null ? "" : info.getHealth());
		((TextView) page.findViewById(R.id.vp_tv_luckyNumber)).setText(info == null ? "" : String.valueOf(info.getLuckyNumber()));
		((TextView) page.findViewById(R.id.vp_tv_color)).setText(info == null ? "" : info.getColor());
		((TextView) page.findViewById(R.id.vp_tv_compatibility)).setText(info == null ? "" : info.getCompatibility());
		((TextView) page.findViewById(R.id.vp_tv_description)).setText(info == null ? "" : info.getDescription());
	}

	/** Five stars: the first <code>level</code> are lit (0..5). */
	private void setLevel(View page, int[] ids, int level) {
		// A level of 3 lights stars 1 to 3 and dims 4 and 5. Any level above 5 lights all five,
		// and 0 or less lights none.
		for (int i = 0; i < ids.length; i++) {
			((ImageView) page.findViewById(ids[i])).setImageResource(i < level ? android.R.drawable.btn_star_big_on
					: android.R.drawable.btn_star_big_off);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// All three conditions must hold, otherwise the result is ignored. Missing extras fall
		// back to the current index and the first today image.
		if (requestCode == SELECT_CL && resultCode == SELECT_CL_RESULT && data != null) {
			showSign(data.getIntExtra("position", mPosition), data.getIntExtra("cl_detail_imgid", R.drawable.detail_star_today_1));
		}
	}

	@Override
	protected void onDestroy() {
		// Drops a pending rebind so mWaitData does not run after the activity is destroyed.
		mHandler.removeCallbacks(mWaitData);
		super.onDestroy();
	}

	@Override
	public void onRefreshSkin(SimpleSkin.SkinNode pNode) {
		// Only the top bar follows the skin; the pages keep their layout colours.
		mTopBar.setBackgroundColor(pNode.topColor);
	}

	private class DetailPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mPages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page is its own key, because instantiateItem returns the view itself.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Adds the stored view instead of inflating a new one, so data bound earlier stays on
			// it.
			container.addView(mPages.get(position));
			return mPages.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the view; it stays in mPages and comes back with its bound data.
			container.removeView((View) object);
		}
	}
}
