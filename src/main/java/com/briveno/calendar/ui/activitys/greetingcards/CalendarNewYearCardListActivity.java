/*
 * Shows a grid of 24 card thumbnails and hands the chosen card back to the screen that opened it.
 * onCreate builds one HekaEntity per card from drawable lookups, text-box fractions and text
 * colours, then attaches HekaAdapter, which decodes each thumbnail once and caches it in
 * drawables. Tapping a grid cell returns its position under "index" and its entity under "heka",
 * then finishes. Tapping a cell's small overlay image only moves the highlight. onDestroy recycles
 * the cached bitmaps.
 */
package com.briveno.calendar.ui.activitys.greetingcards;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briveno.calendar.R;
import com.briveno.calendar.entity.HekaEntity;
import com.briveno.calendar.ui.activitys.BaseActivity;
import com.briveno.calendar.ui.customControl.RoundCornerImageView;
import com.briveno.calendar.ui.skin.SimpleSkin;
import com.briveno.calendar.ui.skin.SimpleSkinInterface;
import com.briveno.calendar.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CalendarNewYearCardListActivity extends BaseActivity implements SimpleSkinInterface{

	/**
	 * Static, so it is filled once per process and shared by every instance; the adapter's count
	 * and items come from it.
	 */
	public static int[] images = null; //装饰贺卡资源文件ID

	private GridView mHekaGridView;
	private HekaAdapter mAdapter;
	private Button mBackBtn;
	private LayoutInflater mInflate;

	private TextView mSure;
	private int mIndex = 0;

	private TextView mTopText;
	private RelativeLayout mTopLayout;//顶部布局
	private int screenWidth = 0 ;
	private int photoWidth = 0;
	private List<HekaEntity> mHekas = new ArrayList<HekaEntity>();

	/**
	 * Cache indexed by grid position. getView fills it on first display and onDestroy empties it,
	 * so its length must match the 24 entries of images.
	 */
	BitmapDrawable drawables[] = new BitmapDrawable[24];
	
	private void initHekaList() {

		//缩略图资源ID 初始化
		if (images == null) {
			images = new int[24];
			 // Names run from 1 to 24, so slot 0 holds "valentime_icon_1"; getIdentifier gives 0
			 // for a name with no matching resource.
			 for (int i = 1; i < 25; i++) {
				 images[i - 1] = getResources().getIdentifier("valentime_icon_" + (i), "drawable",
						 getPackageName());
			 }
		 }

		 // Unlike the static thumbnail ids, the full-size ids are looked up on every call; each
		 // one becomes the drawable of the matching HekaEntity.
		 int[] bigPics = new int[24];
		 //大图资源ID 初始化
		 for (int i = 1; i < 25; i++) {
			 bigPics[i - 1] = getResources().getIdentifier("valentime_" + i, "drawable",
					 getPackageName());
		 }
		 
		 //每个文件框的范围
		 float [] rects = new float[]{
				 0.10f, 0.40f, 0.10f, 0.90f,
				 0.70f, 0.95f, 0.10f, 0.90f,
				 0.70f, 0.95f, 0.10f, 0.90f,
				 0.10f, 0.40f, 0.10f, 0.90f,
				 0.10f, 0.40f, 0.10f, 0.90f,
				 0.68f, 0.95f, 0.10f, 0.90f,
				 0.68f, 0.95f, 0.10f, 0.90f,
				 0.68f, 0.95f, 0.10f, 0.90f,
				 0.38f, 0.70f, 0.10f, 0.90f,
				 0.68f, 0.95f, 0.10f, 0.90f,
				 0.10f, 0.40f, 0.10f, 0.90f,
				 0.10f, 0.40f, 0.10f, 0.90f,
				 0.10f, 0.40f, 0.10f, 0.90f,
				 0.10f, 0.40f, 0.10f, 0.90f,
				 0.10f, 0.40f, 0.10f, 0.90f,
				 0.70f, 0.95f, 0.10f, 0.90f,
				 0.68f, 0.95f, 0.10f, 0.90f,
				 0.10f, 0.40f, 0.10f, 0.90f,
				 0.68f, 0.95f, 0.10f, 0.90f,
				 0.30f, 0.78f, 0.10f, 0.90f,
				 0.68f, 0.95f, 0.10f, 0.90f,
				 0.10f, 0.40f, 0.10f, 0.90f,
				 0.68f, 0.95f, 0.10f, 0.90f,
				 0.10f, 0.40f, 0.10f, 0.90f,
		 };

		 //字体颜色
		 int [] colos = new int[]{
				 Color.rgb(255, 255, 255),
				 Color.rgb(255, 255, 255),
				 Color.rgb(255, 255, 255),

				 Color.rgb(0, 0, 0),
				 Color.rgb(0, 0, 0),
				 Color.rgb(255, 0, 0),

				 Color.rgb(255, 255, 204),
				 Color.rgb(255, 255, 0),
				 Color.rgb(102, 102, 102),

				 Color.rgb(102, 102, 96),
				 Color.rgb(0, 0, 0),
				 Color.rgb(204, 51, 153),

				 Color.rgb(255, 153, 0),
				 Color.rgb(0, 0, 0),
				 Color.rgb(0, 0, 0),

				 Color.rgb(0, 0, 0),
				 Color.rgb(255, 255, 255),
				 Color.rgb(255, 0, 0),

				 Color.rgb(0, 0, 0),
				 Color.rgb(255, 255, 255),
				 Color.rgb(0, 0, 0),

				 Color.rgb(0, 0, 0),
				 Color.rgb(255, 255, 255),
				 Color.rgb(0, 0, 0),

		 };

		 // Card i takes rects[i*4] to rects[i*4+3] and colos[i], so both arrays need at least 96
		 // and 24 entries. For example, i = 1 gives 0.70, 0.95, 0.10, 0.90 and white.
		 for (int i = 0; i < 24; i++) {
			 mHekas.add(new HekaEntity(rects[i*4], rects[i*4+1], rects[i*4+2], rects[i*4+3], colos[i], bigPics[i]));
		 }

		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_year_heka);

		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		// Each cell is a third of the screen width minus an integer resource. A 720 px screen with
		// a resource value of 20 gives 240 - 20 = 220 px.
		photoWidth = (screenWidth/3 - getResources().getInteger(R.integer.medio_photo_width1));
		// The caller's index decides which cell starts highlighted; it defaults to 0.
		mIndex = getIntent().getIntExtra("index", 0);


		initHekaList(); //初始化贺卡文件资源ID列表

		initView();
		setListener();
		// getView inflates rows through mInflate, so it must be set before the grid first lays out
		// its cells.
		mInflate = LayoutInflater.from(this);

		// Registered under "newYearCardList" so that onRefreshSkin can recolour the top bar.
		SimpleSkin.getInstance().addListenerEx("newYearCardList", this);

		// Paired with the removal in onDestroy, so the shared list drops this screen when it
		// closes.
		Utils.activitys.add(this);

	}

	private void initView() {
		mTopLayout = (RelativeLayout)__findViewById(R.id.id_top_bar);
		mTopText = (TextView)__findViewById(R.id.text_top);
		mBackBtn = (Button)__findViewById(R.id.id_reset_btn);
		mHekaGridView = (GridView)__findViewById(R.id.id_gridview);

		mTopText.setText("挑选贺卡");
		mAdapter = new HekaAdapter();
		mHekaGridView.setAdapter(mAdapter);
		mHekaGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mIndex = position;
				mAdapter.notifyDataSetChanged();
				
				// CalendarNewYearCardStepOneActivity reads "heka" and "index" back from this
				// result.
				Intent intent = new Intent();
				intent.putExtra("index", mIndex);
				intent.putExtra("heka", (Serializable)mHekas.get(mIndex));
				setResult(RESULT_OK, intent);
				finish();
				
			}
		});
		mSure = (TextView)findViewById(R.id.sure);
		// The confirm view is hidden, so a grid tap is the path that returns a card.
		mSure.setVisibility(View.GONE);
	}
	private void setListener() {
		mBackBtn.setOnClickListener(myListener);
		mSure.setOnClickListener(myListener);
	}

	View.OnClickListener myListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.id_reset_btn:
				finish();
				break;
			case R.id.sure:
				Intent intent = new Intent();
				intent.putExtra("index", mIndex);
				intent.putExtra("heka", (Serializable)mHekas.get(mIndex));
				setResult(RESULT_OK, intent);
				finish();
				break;
			default:
				break;
			}
		};

	};

	@Override
	protected void onDestroy() {
		Utils.activitys.remove(this);
		super.onDestroy();
            // Recycles each cached bitmap that is not already recycled and clears its slot.
            for (int j = 0; j < drawables.length; j++)
            {
                if (drawables[j]!=null)
                {
                    Bitmap bmp = drawables[j].getBitmap();

                    if (!bmp.isRecycled())
                    {
                        bmp.recycle();
                        drawables[j] = null;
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

	@Override
	public void onRefreshSkin(SimpleSkin.SkinNode pNode) {
		mTopLayout.setBackgroundColor(pNode.topColor);
	}

	/**
	 * Stored with setTag so that a reused row skips the findViewById lookups.
	 */
	class ViewHodler{
		RoundCornerImageView mHekaIcon;
		ImageView mSelectImg;
	}

	class HekaAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Follows the static images array, so the grid shows 24 cells.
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
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHodler vHodler;
			if (convertView == null){
				vHodler = new ViewHodler();
				convertView = mInflate.inflate(R.layout.calendar_new_year_heka_item, null);
				vHodler.mHekaIcon = (RoundCornerImageView) convertView.findViewById(R.id.image_heka);
				vHodler.mSelectImg = (ImageView) convertView.findViewById(R.id.heka_checked);
				convertView.setTag(vHodler);
			}else {
				vHodler = (ViewHodler) convertView.getTag();
			}

			// The cast requires the icon's parent in the item layout to be a FrameLayout. Each
			// icon is forced to a centred square of photoWidth.
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) vHodler.mHekaIcon.getLayoutParams();
			lp.width = photoWidth;
			lp.height = photoWidth;
			lp.gravity = Gravity.CENTER;
			vHodler.mHekaIcon.setLayoutParams(lp);
			BitmapDrawable drawable = drawables[position];
			// With inSampleSize 1 the thumbnail decodes at full resolution, and only once per
			// position; later binds reuse the cached drawable.
			if(drawable == null){
				BitmapFactory.Options op = new BitmapFactory.Options();
				op.inSampleSize = 1; 
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), images[position],op);
				drawable = new BitmapDrawable(bitmap);
				drawables[position] = drawable;
			}

			// The highlight follows mIndex, which a tap on the overlay or the grid changes and
			// notifyDataSetChanged redraws.
			if (mIndex == position) {
				vHodler.mSelectImg.setBackgroundResource(R.drawable.heka_checked_n);
			}else{
				vHodler.mSelectImg.setBackgroundColor(Color.TRANSPARENT);
			}

			// Rebound on every getView, so the listener always refers to the row's current
			// position. It moves the highlight without returning a result.
			vHodler.mSelectImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mIndex = position;
					notifyDataSetChanged();
				}
			});
			vHodler.mHekaIcon.setImageDrawable(drawable);		
			return convertView;
		}

	}

}
