/*
 * Shows the About screen with a skinnable top bar. Any click sent to this activity opens
 * CalendarLiPinDetailActivity with url as its "url" extra.
 */
package com.briveno.calendar.ui.activitys.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.briveno.calendar.R;
import com.briveno.calendar.ui.activitys.BaseActivity;
import com.briveno.calendar.ui.activitys.gifts.CalendarLiPinDetailActivity;
import com.briveno.calendar.ui.skin.SimpleSkin;
import com.briveno.calendar.ui.skin.SimpleSkinInterface;

/**
 * @ClassName CalendarAboutActivity
 * @Description 关于Activity。<br>
 *              从设置Activity跳转来。
 */
public class CalendarAboutActivity extends BaseActivity implements View.OnClickListener,
		SimpleSkinInterface {
	/**
	 * The page passed to the detail activity under the "url" extra.
	 */
	private String url = "http://social.example/u/1000000001";

	private RelativeLayout mTopRel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_about);
		mTopRel = (RelativeLayout) __findViewById(R.id.id_top_bar);
		// Registers under the key "about"; onRefreshSkin then recolors the top bar.
		SimpleSkin.getInstance().addListenerEx("about", this);
	}

	@Override
	public void onClick(View v) {
		Intent vIntent = new Intent(getApplicationContext(), CalendarLiPinDetailActivity.class);
		vIntent.putExtra("url", url);
		startActivity(vIntent);
	}

	@Override
	public void onRefreshSkin(SimpleSkin.SkinNode pNode) {
		mTopRel.setBackgroundColor(pNode.topColor);
	}
}
