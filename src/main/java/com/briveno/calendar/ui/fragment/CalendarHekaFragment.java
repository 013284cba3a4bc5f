/*
 * A fragment that shows sixteen greeting-card pictures in a grid and opens HekaInfoActivity for
 * the tapped one, passing its position as the "index" extra. The layout is inflated in
 * onCreateView, and the grid is wired in onActivityCreated, once getView() returns it, with the
 * top bar hidden. The adapter decodes each picture at reduced size the first time its position is
 * shown and keeps it in drawables, so scrolling back reuses the bitmap. onDestroy recycles those
 * bitmaps.
 */
package com.briveno.calendar.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.briveno.calendar.R;
import com.briveno.calendar.ui.activitys.greetingcards.HekaInfoActivity;
import com.briveno.calendar.ui.customControl.RoundCornerImageView;

public class CalendarHekaFragment extends Fragment {

	private LayoutInflater mInflate;
	private RelativeLayout mTopLayout;
	private GridView mHekasView;
	private HekaAdapter mAdapter;

	/**
	 * The card pictures, in the order of HekaInfoActivity's images and greetings.
	 */
	int[] images = new int[]{ R.drawable.heka_1, R.drawable.heka_2, R.drawable.heka_3, R.drawable.heka_4,
			R.drawable.heka_5, R.drawable.heka_6, R.drawable.heka_7,
			R.drawable.heka_8, R.drawable.heka_9, R.drawable.heka_10,
			R.drawable.heka_11, R.drawable.heka_12, R.drawable.heka_13,
			R.drawable.heka_14, R.drawable.heka_15, R.drawable.heka_16 };
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		initView();
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept for the adapter, which inflates its rows with it.
		mInflate = LayoutInflater.from(this.getActivity());
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.heka_liat, container, false);
		return v;
	}
	
	
	private void initView(){
		// getView() is non-null here because onCreateView has already returned the inflated
		// layout.
		mTopLayout = (RelativeLayout)getView().findViewById(R.id.id_top_bar);
		mTopLayout.setVisibility(View.GONE);
		
		mHekasView = (GridView)getView().findViewById(R.id.id_gridview);
		mAdapter = new HekaAdapter();
		mHekasView.setAdapter(mAdapter);
		mHekasView.setOnItemClickListener(mItemListener);
	}
	
	/**
	 * Stored in each row's tag, so a reused row skips findViewById.
	 */
	class ViewHodler{
		RoundCornerImageView mHekaIcon;
	}
	
	// Downsampled drawables cached per position
	BitmapDrawable[] drawables = new BitmapDrawable[images.length];
	
	/**
	 * Serves one cell per entry of images, indexed by position, sharing the drawables cache with
	 * onDestroy.
	 */
	class HekaAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return images.length;
		}

		@Override
		public Object getItem(int position) {
			// The item is the drawable resource id.
			return images[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHodler vHodler;
			// A null convertView means a new row must be inflated; otherwise its holder is read
			// back from the tag.
			if (convertView == null){
				vHodler = new ViewHodler();
				convertView = mInflate.inflate(R.layout.heka_item, null);
				vHodler.mHekaIcon = (RoundCornerImageView)convertView.findViewById(R.id.image_heka);
				convertView.setTag(vHodler);
			}else{
				vHodler =(ViewHodler)convertView.getTag();
			}
			
			BitmapDrawable drawable = drawables[position];
			if (drawable == null){
				BitmapFactory.Options op = new BitmapFactory.Options();
				// A sample size of 4 keeps every fourth pixel in each direction, so an 800x600
				// picture decodes to 200x150, one sixteenth of the memory.
				op.inSampleSize = 4;
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), images[position], op);  
			    drawable = new BitmapDrawable(bitmap); 
			    // Caching by position means each picture is decoded at most once while the
			    // fragment lives.
			    drawables[position] = drawable;
			}
			
			vHodler.mHekaIcon.setImageDrawable(drawable);
			
			return convertView;
		}
		
	}
	
	
	private AdapterView.OnItemClickListener mItemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent vIntent = new Intent();
			vIntent.setClass(CalendarHekaFragment.this.getActivity(), HekaInfoActivity.class);
			// Only the grid position is sent; the activity resolves the picture from it.
			vIntent.putExtra("index", position);
			CalendarHekaFragment.this.getActivity().startActivity(vIntent);
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
	
		// Each bitmap is recycled once and its slot cleared, so later passes skip it.
		for (int i = 0; i < drawables.length; i++){
			if (drawables[i]!=null){
				Bitmap bmp = drawables[i].getBitmap();
				if (!bmp.isRecycled()){
					bmp.recycle();
					drawables[i] = null;
				}
			}
		}
		
		// Requests a collection after the bitmaps are released.
		System.gc();
		
	}
}
