/*
 * Shows football information on three swipeable pages: today's and tomorrow's matches, the full
 * match list, and a news web page. The pages are inflated into a ViewPager, and each one is then
 * filled by its own init method. The radio buttons and the pager keep each other in step: a button
 * click sets the page, and a page change checks the matching button through setCurrentButton. The
 * activity also registers with SimpleSkin under "wordcup", so skin changes recolour its top and
 * bottom bars.
 */
package com.briveno.calendar.ui.activitys;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.briveno.calendar.R;
import com.briveno.calendar.entity.FoodballBean;
import com.briveno.calendar.ui.adapters.FoodBallPagerAdapter;
import com.briveno.calendar.ui.adapters.FoodBallViewAdapter;
import com.briveno.calendar.ui.customControl.ProgressWebView;
import com.briveno.calendar.ui.skin.SimpleSkin;
import com.briveno.calendar.ui.skin.SimpleSkinInterface;
import com.briveno.calendar.utils.DateUtil;
import com.briveno.calendar.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FoodballActivity extends BaseActivity implements ViewPager.OnPageChangeListener, SimpleSkinInterface
{
	private ViewPager vp;
	private FoodBallPagerAdapter vpAdapter;
	private List<View> views;
	private View view1, view2, view3;
	private TextView textTeday;
	private TextView textNextDay;
	private RadioButton tadaybtn, allmatchersbtn, newsbtn;
	private Button backBtn;
	/**
	 * Index of the page whose radio button is checked; it starts at 0, which matches the pager's
	 * first page.
	 */
	private int currentIndex;
	private long timeM = 0;
	private boolean nextday;
	/**
	 * Number of today's matches, which is the row index where tomorrow's appended matches begin in
	 * the first list.
	 */
	private int nextdayflag;
	private RadioGroup mBottomLayout;
	private LinearLayout mTopLayout;
	private ProgressWebView mGroupInfo;
	private View mLoading;
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day, which still fits in an int.
	 */
	private final int oneday = 24 * 60 * 60 * 1000;
	private String newUrl = "http://2014.sina.cn/";
	private ProgressDialog mNetwork = null;
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.foodball_pager);
		// Time passed in by the caller; it is 0 when the extra is absent, and it is handed to the
		// pager adapter.
		timeM = getIntent().getLongExtra("Calendar_Time", 0);

		initButtons();
		// Must run before the three page initializers, because they read their page views from the
		// views list that this call builds.
		initPagerViews();
		initTadayMatchView();
		initAllMatch();
		initNewsView();
		SimpleSkin.getInstance().addListenerEx("wordcup", this);
	}

	private void initPagerViews()
	{
		LayoutInflater inflater = LayoutInflater.from(this);
		views = new ArrayList<View>();
		view1 = inflater.inflate(R.layout.foodball_viewh_item_listview, null);
		view2 = inflater.inflate(R.layout.foodball_viewh_item_listview, null);
		view3 = inflater.inflate(R.layout.foodball_webview_news, null);
		views.add(view1);
		views.add(view2);
		views.add(view3);
		vpAdapter = new FoodBallPagerAdapter(views, this, timeM);
		vp = (ViewPager) findViewById(R.id.pager);
		vp.setAdapter(vpAdapter);

		// Lets swipes update the checked radio button through onPageSelected.
		vp.setOnPageChangeListener(this);

	}

	private void initButtons()
	{
		mTopLayout = (LinearLayout) findViewById(R.id.id_top_bar);
		mBottomLayout = (RadioGroup) findViewById(R.id.main_tab_group);
		tadaybtn = (RadioButton) findViewById(R.id.foodball_radio_taday);
		allmatchersbtn = (RadioButton) findViewById(R.id.foodball_radio_allmatchers);
		newsbtn = (RadioButton) findViewById(R.id.foodball_radio_news);
		backBtn = (Button) findViewById(R.id.foodball_id_reset_btn);
		backBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				FoodballActivity.this.finish();
			}
		});
		// Each tab button selects its page by index: 0 for today, 1 for all matches, 2 for news.
		tadaybtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				vp.setCurrentItem(0);
			}
		});

		allmatchersbtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				vp.setCurrentItem(1);
			}
		});

		newsbtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				vp.setCurrentItem(2);
			}
		});

	}

	private void initTadayMatchView()
	{

		View view = views.get(0);

		textTeday = (TextView) view.findViewById(R.id.foodball_item_date_teday);
		textNextDay = (TextView) view.findViewById(R.id.foodball_item_date_nextday_nomatch);
		Date cdate = new Date();
		Date ndate = new Date();
		boolean isTaday = false;

		if (timeM != 0)
		{

			String timestr = timeM + "";
			if (!"".equalsIgnoreCase(timestr))
			{
				isTaday = true;
			}
		}
		// Tomorrow is found by adding one day's milliseconds to the current time, not by calendar
		// arithmetic.
		ndate.setTime(cdate.getTime() + oneday);
		List<FoodballBean> foodballbeans = null;
		ListView listView = (ListView) view.findViewById(R.id.foodball_listview);
		foodballbeans = Utils.getFoodballInfo(DateUtil.formatDate(cdate));
		textTeday.setVisibility(View.VISIBLE);
		// A null or empty list for today sets nextdayflag to 0, so tomorrow's rows, if any, begin
		// at the top of the list.
		if (foodballbeans == null || foodballbeans.size() <= 0)
		{
			nextdayflag = 0;
			textTeday.setText("今日无赛事 " + DateUtil.formatDateMonthDayStr(cdate) + DateUtil.formatDateWeek(cdate));
		}
		else
		{
			textTeday.setText("今日比赛 " + DateUtil.formatDateMonthDayStr(cdate) + DateUtil.formatDateWeek(cdate));
			nextdayflag = foodballbeans.size();
		}
		// Tomorrow's matches are appended after today's, so one ListView shows both days.
		List<FoodballBean> nfoodballbeans = Utils.getFoodballInfo(DateUtil.formatDate(ndate));
		if (nfoodballbeans == null || nfoodballbeans.size() <= 0)
		{
			textNextDay.setVisibility(View.VISIBLE);
			textNextDay.setText("明日无赛事 " + DateUtil.formatDateMonthDayStr(ndate) + DateUtil.formatDateWeek(ndate));
			nextday = false;
		}
		else
		{
			nextday = true;
		}
		for (FoodballBean bean : nfoodballbeans)
		{
			foodballbeans.add(bean);
		}

		isTaday = true;
		
		// The adapter receives the merged list, whether tomorrow has matches, and the row where
		// tomorrow begins.
		FoodBallViewAdapter adapter = new FoodBallViewAdapter(FoodballActivity.this, foodballbeans, isTaday, nextday,
				nextdayflag);
		listView.setAdapter(adapter);
	}

	private void initAllMatch()
	{

		View view = views.get(1);
		List<FoodballBean> foodballbeans = new ArrayList<FoodballBean>();
		ListView listView = (ListView) view.findViewById(R.id.foodball_listview);
		boolean isTaday = false;

		foodballbeans = Utils.getFoodballInfo("allmatch");
		// The full list is built with isTaday false, unlike the first page.
		FoodBallViewAdapter adapter = new FoodBallViewAdapter(FoodballActivity.this, foodballbeans, isTaday);
		listView.setAdapter(adapter);

		// 从今天起最多查找三天内的比赛，选中第一场
		Date cdate = new Date();
		int i = 0;
		List<FoodballBean> tfoodballbeans = null;
		// The dates checked are today, today + 1 and today + 2 days; the loop stops at the first
		// day that has matches (getFoodballInfo gives an empty list for a day without).
		while ((tfoodballbeans == null || tfoodballbeans.size() == 0) && i < 3)
		{
			tfoodballbeans = Utils.getFoodballInfo(DateUtil.formatDate(cdate));
			// After the loop, cdate is one day past the last date checked. For example, if today
			// is empty and tomorrow has matches, the loop stops with i = 2.
			cdate.setTime(cdate.getTime() + 24 * 60 * 60 * 1000);
			i++;
		}

		if (tfoodballbeans != null && tfoodballbeans.size() > 0)
		{

			FoodballBean foodballBean = tfoodballbeans.get(0);
			int id = foodballBean.getMatch_id();

			// the row of that match in the full list
			for (int p = 0; p < foodballbeans.size(); p++)
			{
				// The loop does not break, so if the id occurs in several rows, the last of them
				// ends up selected.
				if (foodballbeans.get(p).getMatch_id() == id)
				{
					listView.setSelection(p);
				}
			}
		}

	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initNewsView()
	{

		View view = views.get(2);
		mLoading = view.findViewById(R.id.info_loading);
		mGroupInfo = (ProgressWebView) view.findViewById(R.id.foodball_news_webview);

		WebSettings mSet = mGroupInfo.getSettings();
		mSet.setJavaScriptEnabled(true);
		// Returning true after loadUrl keeps the pages that links open inside this WebView instead
		// of handing them to another app.
		mGroupInfo.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				view.loadUrl(url);
				return true;
			}
		});
		// An AsyncTask instance can execute only once, and this one is created with the activity,
		// so initNewsView runs once per activity instance.
		mViewLoading.execute(newUrl);
	}

	/**
	 * onPreExecute shows the progress dialog on the UI thread. doInBackground only posts the load,
	 * so onPostExecute hides the loading view and the dialog as soon as the post is made, not when
	 * the page finishes loading.
	 */
	private AsyncTask<String, Void, Void> mViewLoading = new AsyncTask<String, Void, Void>()
	{
		@Override
		protected Void doInBackground(final String... params)
		{
			// WebView methods belong to the UI thread, so the load is posted there.
			mGroupInfo.post(new Runnable()
			{
				@Override
				public void run()
				{
					mGroupInfo.loadUrl(params[0]);
				}
			});
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			mLoading.setVisibility(View.GONE);
			closeDialog();
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			showDialog();
		}
		
		
	};

	

	private void setCurrentButton(int position)
	{

		// Ignores indexes outside the page range and the page already marked, so a repeated
		// selection does not re-check a button. Swiping to page 1 checks allmatchersbtn and sets
		// currentIndex to 1.
		if (position < 0 || position > views.size() - 1 || currentIndex == position)
		{
			return;
		}
		switch (position)
		{

			case 1:
				allmatchersbtn.setChecked(true);
				break;
			case 2:
				newsbtn.setChecked(true);
				break;

			default:
				tadaybtn.setChecked(true);
				break;
		}

		currentIndex = position;
	}

	@Override
	public void onPageScrollStateChanged(int arg0)
	{

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2)
	{

	}

	@Override
	public void onPageSelected(int arg0)
	{
		setCurrentButton(arg0);

	}
	
	
	private void showDialog()
	{

		// The dialog is created lazily once and reused on later calls.
		if (mNetwork == null)
		{
			mNetwork = new ProgressDialog(this);
			mNetwork.setTitle("提示");
			mNetwork.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mNetwork.setIndeterminate(false);
			mNetwork.setCancelable(true);
			mNetwork.setMessage("数据加载中，请稍后...");
		}
		// Shows the dialog only when it is not already up and the activity is not finishing, so no
		// window is opened for an activity that is going away.
		if (!mNetwork.isShowing() && !isFinishing())
			mNetwork.show();
	}


	private void closeDialog()
	{
		if (mNetwork != null && mNetwork.isShowing())
			mNetwork.dismiss();

	}
	

	@Override
	public void onRefreshSkin(SimpleSkin.SkinNode pNode)
	{
		// Only the colours are applied here; the SkinNode supplies the top and bottom values.
		mTopLayout.setBackgroundColor(pNode.topColor);
		mBottomLayout.setBackgroundColor(pNode.bottonColor);
		
	}
}
