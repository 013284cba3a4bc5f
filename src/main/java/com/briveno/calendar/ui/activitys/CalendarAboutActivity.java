/*
 * Shows the about screen and tints its top bar with the skin's top color. onCreate finds the bar,
 * then registers with SimpleSkin under the "about" key so onRefreshSkin can recolor it; a click
 * opens CalendarLiPinDetailActivity carrying url as the "url" extra.
 */
package com.briveno.calendar.UI.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.briveno.calendar.R;
import com.briveno.calendar.skin.SimpleSkin;
import com.briveno.calendar.skin.SimpleSkinInterface;

public class CalendarAboutActivity extends BaseActivity implements View.OnClickListener, SimpleSkinInterface
{
	private RelativeLayout mTopRel;
    private String url = "http://weibo.com/u/1234567890";
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_about);
		mTopRel = __findViewById(R.id.id_top_bar);
		// Registered only after mTopRel is assigned, so a skin refresh never writes to a null bar.
		SimpleSkin.getInstance().addListenerEx("about", this);
	}

	@Override
	public void onClick(View v)
	{
		Intent vIntent = new Intent(getApplicationContext(), CalendarLiPinDetailActivity.class);
		vIntent.putExtra("url", url);
		startActivity(vIntent);
	}

	@Override
	public void onRefreshSkin(SimpleSkin.SkinNode pNode)
	{
		mTopRel.setBackgroundColor(pNode.topColor);
	}
}
