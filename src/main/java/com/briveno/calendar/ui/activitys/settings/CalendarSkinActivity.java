/*
 * Shows sixteen skin colors in a grid and puts a tick on the one currently saved. A tap saves the
 * index under "skin", tells SimpleSkin to switch, and posts a message to the handler so the grid
 * redraws with the tick on the tapped tile. The screen also listens for skin changes to recolor
 * its own top bar.
 */
package com.briveno.calendar.ui.activitys.settings;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.briveno.calendar.R;
import com.briveno.calendar.ui.activitys.BaseActivity;
import com.briveno.calendar.ui.customControl.SkinImageView;
import com.briveno.calendar.ui.skin.SimpleSkin;
import com.briveno.calendar.ui.skin.SimpleSkinInterface;
import com.briveno.calendar.utils.PreferencesWrapper;

/**
 * 皮肤配置界面
 */
public class CalendarSkinActivity extends BaseActivity implements SimpleSkinInterface, AdapterView.OnItemClickListener{
	
	/**
	 * There is one color per skin index, 0 to 15, filled in onCreate. The array length is also the
	 * grid's item count.
	 */
	private int[] mColor = new int[16];	
	private GridView mGridView;	
	private SkinAdapter mAdapter;
	
	private LayoutInflater mInflater;
	private boolean isShake = true;
	private int mPostion;
	PreferencesWrapper mpPreferencesWrapper;
	/**
	 * Any message refreshes the grid, whatever its code, because dispatchMessage is overridden
	 * directly instead of handleMessage.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void dispatchMessage(Message msg) {			
			mAdapter.notifyDataSetChanged();
		}
		
	};
	
	private RelativeLayout mTopRel;
	private ImageView mBack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.skin_list_layout);
		mpPreferencesWrapper = new PreferencesWrapper(this);
		mInflater=LayoutInflater.from(CalendarSkinActivity.this);		
		for(int i=0;i<=15; i++){
			mColor[i]=SimpleSkin.getResIdOrValue(i, 1);
		}
		mGridView = (GridView) findViewById(R.id.id_skin_gridview);
		mAdapter = new SkinAdapter();
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(this);
		mTopRel = (RelativeLayout)findViewById(R.id.id_top_bar);
		mBack = (ImageView)findViewById(R.id.go_back);
		mBack.setOnClickListener(mBackListener);
		SimpleSkin.getInstance().addListenerEx("skin", this);
		// This is the index of the ticked tile. It defaults to 13 when no skin has been saved yet.
		mPostion=mpPreferencesWrapper.getIntValue("skin",13);
	}


	@Override
	public void onRefreshSkin(SimpleSkin.SkinNode pNode) {
		mTopRel.setBackgroundColor(pNode.topColor);
	}
	
	
	
	 private View.OnClickListener mBackListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			CalendarSkinActivity.this.finish();
		}
	};

	class SkinAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mColor.length;
		}

		@Override
		public Object getItem(int position) {
			return mColor[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			 // A fresh item view is inflated on every call and convertView is ignored, so each
			 // tile shows the current mPostion.
			 View view =mInflater.inflate(R.layout.skin_list_item, null);
		     SkinImageView vImageView = (SkinImageView) view .findViewById(R.id.skin_item_view);
		     ImageView vCheck=(ImageView)view.findViewById(R.id.skin_check);
		    		 vImageView.setColor(mColor[position]);
		    		// Only the tile at mPostion shows the tick. For example, with the default of
		    		// 13, that is the fourteenth tile.
		    		if(position==mPostion){
		    			vCheck.setVisibility(View.VISIBLE);
		    		}else{
		    			vCheck.setVisibility(View.GONE);
		    		}
		    return view;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1,
			int position, long arg3) {
		// The index is saved and the skin switched before mPostion changes. The posted message
		// then redraws the grid with the tick moved.
		mpPreferencesWrapper.setIntValueAndCommit("skin", position);
		SimpleSkin.getInstance().switchSkin(position);
		mPostion=position;
		mHandler.sendEmptyMessage(0);
	}
	
	

}
