/*
 * Shows the twelve constellations in a grid and saves the tapped one to preferences. It then acts
 * on the "start" extra that the caller passed in: it hands the name back as a result, opens the
 * constellation detail screen, or hands back the position and detail image. The screen finishes
 * after every tap. onCreate looks up the views before the other steps use them, and the screen
 * registers for skin changes so that its title bar takes the skin's top color.
 */
package com.briveno.calendar.ui.activitys.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.briveno.calendar.R;
import com.briveno.calendar.business.ConstellationBiz;
import com.briveno.calendar.entity.SelectConstellation;
import com.briveno.calendar.ui.activitys.BaseActivity;
import com.briveno.calendar.ui.activitys.constellation.CalendarCLDetailActivity;
import com.briveno.calendar.ui.adapters.SetSelectCLAdapter;
import com.briveno.calendar.ui.skin.SimpleSkin;
import com.briveno.calendar.ui.skin.SimpleSkinInterface;
import com.briveno.calendar.utils.LoggUtils;
import com.briveno.calendar.utils.PreferencesWrapper;

import java.util.ArrayList;
import java.util.List;

public class CalendarSetSelectCLActivity extends BaseActivity implements SimpleSkinInterface{
	private Button select_go_back;
	private GridView select_gridView;
	private List<SelectConstellation> CL_List;
	private PreferencesWrapper mPreferencesWrapper;
	private int startMark;
	/**
	 * These four arrays are parallel: index i in each describes the same constellation. setValue
	 * and the click handler depend on all four having twelve entries in the same order.
	 */
	private String [] CL_Names={"牧羊座","金牛座","双子座","巨蟹座","狮子座","处女座","天秤座",
			"天蝎座","射手座","魔羯座","水瓶座","双鱼座",
	};	
	private String [] Cl_Time={"3/21 - 4/20","4/21 - 5/20","5/21 - 6/21","6/22 - 7/22","7/23 - 8/22",
			"8/23 - 9/22","9/23 - 10/22","10/23 - 11/21","11/22 - 12/21","12/22 - 1/19",
			"1/20 - 2/18","2/19 - 3/20"
	};
	private int [] imaIds={R.drawable.stars_0001,R.drawable.stars_0002,R.drawable.stars_0003,
			R.drawable.stars_0004,R.drawable.stars_0005,R.drawable.stars_0006,R.drawable.stars_0007,
			R.drawable.stars_0008,R.drawable.stars_0009,R.drawable.stars_0010,R.drawable.stars_0011,
			R.drawable.stars_0012,
	};
	
	/**
	 * This array is read by grid position in the click handler rather than carried inside
	 * SelectConstellation, so its order must match imaIds.
	 */
	private int [] detailImgIds={R.drawable.detail_star_today_1,R.drawable.detail_star_today_2,R.drawable.detail_star_today_3,
			R.drawable.detail_star_today_4,R.drawable.detail_star_today_5,R.drawable.detail_star_today_6,R.drawable.detail_star_today_7,
			R.drawable.detail_star_today_8,R.drawable.detail_star_today_9,R.drawable.detail_star_today_10,R.drawable.detail_star_today_11,
			R.drawable.detail_star_today_12
	};
	
	private RelativeLayout titleRL;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_set_select_cl);
		initView();
		// Registration happens after initView has set titleRL, which onRefreshSkin uses.
		SimpleSkin.getInstance().addListenerEx("setselect", this);
		setValue();
		setChick();
	}

	private void setValue(){
		// A caller must start this screen with an extras Bundle. getInt gives 0 when "start" is
		// missing, and 0 matches no case in the click switch, so a tap then only saves the choice
		// and finishes.
		Bundle bundle = this.getIntent().getExtras();
		startMark = bundle.getInt("start");
		LoggUtils.info("start="+startMark);
		this.mPreferencesWrapper = new PreferencesWrapper(this);
		CL_List = new ArrayList<SelectConstellation>();
		// The loop bound is imaIds.length, so CL_Names and Cl_Time must be at least as long as
		// imaIds.
		for (int i = 0; i < imaIds.length; i++) {
			SelectConstellation constellation = new SelectConstellation(CL_Names[i], Cl_Time[i], imaIds[i]);
			CL_List.add(constellation);
		}
		final SetSelectCLAdapter adapter = new SetSelectCLAdapter(this,CL_List); 
		
		select_gridView.setAdapter(adapter);
	}
	
	private void setChick(){
		select_go_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CalendarSetSelectCLActivity.this.finish();
				
			}
		});
		
		select_gridView.setOnItemClickListener(new MyOnItemClick());
	}
	
	private class MyOnItemClick implements android.widget.AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			String cl_name = CL_List.get(position).getCL_Name();
			int cl_imgid = CL_List.get(position).getImage();
			int cl_detail_imgid = detailImgIds[position];
			// The choice is stored under these four keys before the switch, whatever the start
			// code is.
			mPreferencesWrapper.setStringValueAndCommit("cl_name", cl_name);
			mPreferencesWrapper.setIntValueAndCommit("cl_imgid", cl_imgid);
			mPreferencesWrapper.setIntValueAndCommit("cl_position", position);
			mPreferencesWrapper.setIntValueAndCommit("cl_detail_imgid", cl_detail_imgid);
			
			Intent intent = new Intent();
			// the caller's start code decides how the selection is handed back
			switch(startMark){
			// For example, tapping position 2 with start 1000 stores the third name and returns it
			// under "cl_name" with result code 1002.
			case 1000:
				intent.putExtra("cl_name", cl_name);
				setResult(1002, intent);
				break;
			case 1005:
				ConstellationBiz.isFiles();
				// This intent carries no extras, so the choice reaches the detail screen only
				// through the preferences saved above.
				intent.setClass(CalendarSetSelectCLActivity.this, CalendarCLDetailActivity.class);
				startActivity(intent);
				break;
			// For example, position 0 returns position 0 and detail_star_today_1 in a Bundle, with
			// result code 1015.
			case 1010:
				Bundle bundle = new Bundle();
				bundle.putInt("position", position);
				bundle.putInt("cl_detail_imgid", cl_detail_imgid);
				intent.putExtras(bundle);
				setResult(1015, intent);
				break;
			}
			// Finishing runs for every start code, including ones that match no case. setResult is
			// called before this so that the caller receives the result.
			CalendarSetSelectCLActivity.this.finish();
		}
	}
	
	private void initView(){
		titleRL = (RelativeLayout)findViewById(R.id.id_top_bar);
		select_go_back = (Button)findViewById(R.id.set_select_go_back);
		select_gridView = (GridView)findViewById(R.id.set_select_gridview);
	}

	@Override
	public void onRefreshSkin(SimpleSkin.SkinNode pNode) {
		titleRL.setBackgroundColor(pNode.topColor);
		
	}
}
