/*
 * Shows the 16 card thumbnails in a grid and opens the detail screen for the tapped card, passing
 * the grid position as the "index" extra. The adapter decodes each thumbnail the first time it is
 * shown, at reduced size, and caches it by position. Scrolling back reuses the decoded bitmap, and
 * onDestroy recycles the cache. The top bar is recolored on skin changes.
 */
package com.briveno.calendar.UI.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briveno.calendar.R;
import com.briveno.calendar.UI.CustomControl.RoundCornerImageView;
import com.briveno.calendar.business.Utils;
import com.briveno.calendar.skin.SimpleSkin;
import com.briveno.calendar.skin.SimpleSkinInterface;

public class HekaListActivity extends BaseActivity implements SimpleSkinInterface
{
	private RelativeLayout mTopLayout;
	private TextView mTopTxt;
	private GridView mHekasView;
	private LayoutInflater mInflate;

	/**
	 * Same ids in the same order as the detail screen's images, so a position here selects the
	 * matching card and verse there.
	 */
	int[] images =
	{ R.drawable.heka_1, R.drawable.heka_2, R.drawable.heka_3, R.drawable.heka_4,
			R.drawable.heka_5, R.drawable.heka_6, R.drawable.heka_7,
			R.drawable.heka_8, R.drawable.heka_9, R.drawable.heka_10,
			R.drawable.heka_11, R.drawable.heka_12, R.drawable.heka_13,
			R.drawable.heka_14, R.drawable.heka_15, R.drawable.heka_16 };

	/**
	 * Thumbnail cache with one slot per image, filled lazily in getView and emptied in onDestroy.
	 */
	BitmapDrawable[] drawables = new BitmapDrawable[images.length];

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.heka_liat);

		mTopLayout = (RelativeLayout) __findViewById(R.id.id_top_bar);
		mTopTxt = (TextView) __findViewById(R.id.text_top);
		mHekasView = (GridView) __findViewById(R.id.id_gridview);

		mInflate = LayoutInflater.from(this);
		mHekasView.setAdapter(new HekaAdapter());
		mHekasView.setOnItemClickListener(mItemListener);

		mTopTxt.setText("贺卡");
		SimpleSkin.getInstance().addListenerEx("HekaListActivity",
				HekaListActivity.this);

		Utils.activitys.add(this);

	}

	private AdapterView.OnItemClickListener mItemListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id)
		{
			Intent vIntent = new Intent();
			vIntent.setClass(HekaListActivity.this, HekaInfoActivity.class);
			// The grid position is the index into both card arrays of the detail screen.
			vIntent.putExtra("index", position);
			startActivity(vIntent);
		}
	};

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// Recycles each cached thumbnail and clears its slot; slots for cards never shown stay
		// null and are skipped.
		for (int i = 0; i < drawables.length; i++)
		{
			if (drawables[i] != null)
			{
				Bitmap bmp = drawables[i].getBitmap();
				if (!bmp.isRecycled())
				{
					bmp.recycle();
					drawables[i] = null;
				}
			}
		}
		System.gc();
	}

	@Override
	protected void onPause()
	{
		super.onPause();

	}

	@Override
	protected void onResume()
	{
		super.onResume();

	}

	@Override
	public void onRefreshSkin(SimpleSkin.SkinNode pNode)
	{
		mTopLayout.setBackgroundColor(pNode.topColor);
	}

	class HekaAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			// One grid cell per card drawable.
			return images.length;
		}

		@Override
		public Object getItem(int position)
		{

			return images[position];
		}

		@Override
		public long getItemId(int position)
		{

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHodler vHodler;
			// Inflates a cell and stores its holder only when no recycled view is offered;
			// otherwise it reuses the holder from the tag.
			if (convertView == null)
			{
				vHodler = new ViewHodler();
				convertView = mInflate.inflate(R.layout.heka_item, null);
				vHodler.mHekaIcon = (RoundCornerImageView) convertView
						.findViewById(R.id.image_heka);
				convertView.setTag(vHodler);
			} else
			{
				vHodler = (ViewHodler) convertView.getTag();
			}

			BitmapDrawable drawable = drawables[position];

			// Thumbnails are decoded once at reduced size and cached
			if (drawable == null)
			{
				BitmapFactory.Options op = new BitmapFactory.Options();
				// Keeps every 4th pixel in each direction, so a 640x960 card decodes to 160x240, a
				// sixteenth of the memory.
				op.inSampleSize = 4;

				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						images[position], op);
				drawable = new BitmapDrawable(bitmap);
				// Caches by position so later getView calls for this cell skip decoding.
				drawables[position] = drawable;
			}
			vHodler.mHekaIcon.setImageDrawable(drawable);

			return convertView;
		}

	}

	/**
	 * Holds the icon view found once per inflated cell and kept as that cell's tag.
	 */
	class ViewHodler
	{
		RoundCornerImageView mHekaIcon;
	}

}
