/*
 * Shows the shop passed in the launching Intent under the "shop" extra: its name with the branch
 * in parentheses, its address, and a Baidu map centred on its coordinates. onCreate finishes at
 * once when the extra is missing. Otherwise it brings up the application's map manager before
 * inflating the layout, then fills the views. After the top bar is found, the screen registers
 * with SimpleSkin under "shop_map" so that onRefreshSkin can recolour the bar.
 */
package com.briveno.calendar.ui.activitys.shopping;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.briveno.calendar.R;
import com.briveno.calendar.entity.Shops;
import com.briveno.calendar.service.AppStoreApplication;
import com.briveno.calendar.ui.activitys.BaseActivity;
import com.briveno.calendar.ui.skin.SimpleSkin;
import com.briveno.calendar.ui.skin.SimpleSkinInterface;

/**
 * 商户地图：显示 "shop" 商户的名称、地址和以其位置为中心的百度地图。
 */
public class CalendarShopInfoMapActivity extends BaseActivity implements SimpleSkinInterface {

	private RelativeLayout mTopLayout;
	private MapView mMapView;
	private Shops mShop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle vB = getIntent().getExtras();
		if (vB != null) {
			mShop = (Shops) vB.getSerializable("shop");
		}
		// With no shop there is nothing to show, and the return keeps the rest of onCreate from
		// dereferencing a null mShop.
		if (mShop == null) {
			finish();
			return;
		}
		// The map engine must be started before a MapView is inflated.
		AppStoreApplication app = (AppStoreApplication) this.getApplication();
		// Only a null manager triggers initialisation, so opening this screen again reuses the one
		// already held by the application object.
		if (app.mBMapManager == null) {
			app.initEngineManager(getApplicationContext());
		}
		setContentView(R.layout.shop_map);

		mTopLayout = (RelativeLayout) __findViewById(R.id.id_top_bar);
		mMapView = (MapView) __findViewById(R.id.bmapsView);
		ImageView vBack = (ImageView) __findViewById(R.id.go_back);
		vBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		String name = mShop.getName();
		String b_name = mShop.getBranch_name();
		// Example: name "A" with branch "B" becomes "A(B)"; a null or empty branch leaves the name
		// unchanged.
		if (b_name != null && !"".equals(b_name)) {
			name = name + "(" + b_name + ")";
		}
		((TextView) __findViewById(R.id.text_top)).setText(name);
		((TextView) __findViewById(R.id.shop_addr)).setText(mShop.getAddress());
		// the map shows the shop's place (degrees x 1E6, as the search gave them)
		mMapView.getController().setCenter(new GeoPoint((int) (mShop.getLatitude() * 1E6), (int) (mShop.getLongitude() * 1E6)));

		// onRefreshSkin dereferences mTopLayout, so this registration must stay after the top bar
		// has been looked up.
		SimpleSkin.getInstance().addListenerEx("shop_map", this);
	}

	@Override
	public void onRefreshSkin(SimpleSkin.SkinNode pNode) {
		mTopLayout.setBackgroundColor(pNode.topColor);
	}
}
