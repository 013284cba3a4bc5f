/*
 * Shows a grid of sixteen greeting-card thumbnails and opens HekaInfoActivity for the tapped card,
 * passing its grid position as the "index" extra. The adapter decodes each thumbnail at reduced
 * size the first time its cell is drawn and keeps it in the drawables array, so scrolling back
 * reuses it, and onDestroy recycles those bitmaps. The activity also registers with SimpleSkin so
 * that skin changes recolor its top bar. It keeps itself in Utils.activitys for as long as it
 * exists.
 */
package com.briveno.calendar.ui.activitys.greetingcards;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briveno.calendar.R;
import com.briveno.calendar.ui.activitys.BaseActivity;
import com.briveno.calendar.ui.customControl.RoundCornerImageView;
import com.briveno.calendar.ui.skin.SimpleSkin;
import com.briveno.calendar.ui.skin.SimpleSkin.SkinNode;
import com.briveno.calendar.ui.skin.SimpleSkinInterface;
import com.briveno.calendar.utils.Utils;

public class HekaListActivity extends BaseActivity implements
		SimpleSkinInterface {

	private RelativeLayout mTopLayout;
	private TextView mTopTxt;
	private GridView mHekasView;

	private LayoutInflater mInflate;
	/**
	 * Array order is the card order: a cell's grid position, sent as "index" to the detail screen,
	 * is its index into this array.
	 */
	int[] images = { R.drawable.heka_1, R.drawable.heka_2, R.drawable.heka_3, R.drawable.heka_4,
			R.drawable.heka_5, R.drawable.heka_6, R.drawable.heka_7,
			R.drawable.heka_8, R.drawable.heka_9, R.drawable.heka_10,
			R.drawable.heka_11, R.drawable.heka_12, R.drawable.heka_13,
			R.drawable.heka_14, R.drawable.heka_15, R.drawable.heka_16 };
	/**
	 * Cache parallel to images, with one slot per card; a slot stays null until getView first
	 * shows that card.
	 */
	BitmapDrawable[] drawables = new BitmapDrawable[images.length];
	private Button mBack;
	private OnItemClickListener mItemListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent vIntent = new Intent();
			vIntent.setClass(HekaListActivity.this, HekaInfoActivity.class);
			vIntent.putExtra("index", position);
			startActivity(vIntent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.heka_liat);
		mTopLayout = (RelativeLayout) __findViewById(R.id.id_top_bar);
		mTopTxt = (TextView) __findViewById(R.id.text_top);
		mHekasView = (GridView) __findViewById(R.id.id_gridview);

		mInflate = LayoutInflater.from(this);
		mHekasView.setAdapter(new HekaAdapter());

		mHekasView.setOnItemClickListener(mItemListener);
		mTopTxt.setText("贺卡");
		mBack = (Button) __findViewById(R.id.id_reset_btn);
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Registers this activity, whose onRefreshSkin recolors the top bar, under the key
		// "HekaListActivity".
		SimpleSkin.getInstance().addListenerEx("HekaListActivity", this);
		
		Utils.activitys.add(this);
	}
	
	@Override
	protected void onDestroy() {
		// Paired with the add in onCreate, so the shared list holds this activity only while it is
		// alive.
		Utils.activitys.remove(this);
		super.onDestroy();
		// Frees the cached thumbnail pixels; a slot is cleared only after its bitmap is recycled,
		// so the adapter must not draw after this point.
		for(int i = 0; i<drawables.length; i++){
			if (drawables[i] != null) {
				Bitmap bmp = drawables[i].getBitmap();
				if (!bmp.isRecycled()) {
					bmp.recycle();
					drawables[i] = null;
				}
			}
		}
		System.gc();
	}

	@Override
	protected void onPause() {
		super.onPause();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	class HekaAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return images.length;
		}

		@Override
		public Object getItem(int position) {
			return images[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// View holder reuse: a new cell is inflated once and its image view is stored in the
			// tag, so later calls skip findViewById.
			ViewHodler vHodler = null;
			if (convertView == null) {
				vHodler = new ViewHodler();
				convertView = mInflate.inflate(R.layout.heka_item, null);
				vHodler.mHekaIcon = (RoundCornerImageView) convertView
						.findViewById(R.id.image_heka);
				convertView.setTag(vHodler);
			} else {
				vHodler = (ViewHodler) convertView.getTag();
			}
			BitmapDrawable drawable = drawables[position];
			// Decodes on first display only. With inSampleSize 4 each side shrinks by four, so an
			// 800 x 1200 resource becomes a 200 x 300 bitmap, one sixteenth of the pixels.
			if (drawable == null) {
				BitmapFactory.Options op = new BitmapFactory.Options();
				op.inSampleSize = 4; // 按四分之一尺寸解码,节省内存
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						images[position], op);
				drawable = new BitmapDrawable(bitmap);
				drawables[position] = drawable;
			}

			// 设置显示图片
			vHodler.mHekaIcon.setImageDrawable(drawable);
			return convertView;
		}

	}

	class ViewHodler {
		RoundCornerImageView mHekaIcon;
	}

	@Override
	public void onRefreshSkin(SkinNode pNode) {
		mTopLayout.setBackgroundColor(pNode.topColor);
	}

}
