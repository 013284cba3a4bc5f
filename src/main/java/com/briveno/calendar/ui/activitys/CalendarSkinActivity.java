/*
 * Skin picker that shows sixteen colour swatches in a grid and marks the one in use with a check.
 * onCreate fills mColor from SimpleSkin and registers for skin changes. It then reads the saved
 * skin index, 13 when none is stored, into mPostion. A tap saves the index, tells SimpleSkin to
 * switch, updates mPostion and posts to mHandler, which redraws the grid so the check moves to the
 * tapped swatch.
 */
package com.briveno.calendar.UI.activitys;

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
import com.briveno.calendar.Tools.PreferencesWrapper;
import com.briveno.calendar.UI.CustomControl.SkinImageView;
import com.briveno.calendar.skin.SimpleSkin;
import com.briveno.calendar.skin.SimpleSkinInterface;

/*
 * 换肤界面
 */
public class CalendarSkinActivity extends BaseActivity implements SimpleSkinInterface, AdapterView.OnItemClickListener {

    /**
     * One colour per skin index 0 to 15, filled in onCreate; its length sets the number of grid
     * cells.
     */
    private int[] mColor = new int[16];

    private boolean isShake = true;

    private GridView mGridView;

    private SkinAdapter mAdapter;
    PreferencesWrapper mpPreferencesWrapper;

    private LayoutInflater mInflater;

    /**
     * dispatchMessage is overridden, so any message, whatever its code, just redraws the grid.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {

            mAdapter.notifyDataSetChanged();
        }

    };

    private ImageView mBack;

    private RelativeLayout mTopRel;

    /**
     * Index of the selected skin; getView shows the check mark only on the cell at this position.
     */
    private int mPostion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.skin_list_layout);
        mpPreferencesWrapper = new PreferencesWrapper(this);
        mInflater = LayoutInflater.from(this);

        // Loop bound 15 is inclusive, matching the 16 slots of mColor.
        for (int i = 0; i <= 15; i++) {
            mColor[i] = SimpleSkin.getResIdOrValue(i, 1);
        }

        mGridView = (GridView) findViewById(R.id.id_skin_gridview);

        mAdapter = new SkinAdapter();

        mGridView.setAdapter(mAdapter);

        mGridView.setOnItemClickListener(this);

        mTopRel = (RelativeLayout) findViewById(R.id.id_top_bar);
        mBack = (ImageView) findViewById(R.id.go_back);
        mBack.setOnClickListener(mBackListener);

        SimpleSkin.getInstance().addListenerEx("skin", this);
        // With nothing saved, cell 13 of 0–15 is the one checked.
        mPostion = mpPreferencesWrapper.getIntValue("skin", 13);
    }

    private View.OnClickListener mBackListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            finish();

        }
    };

    @Override
    public void onRefreshSkin(SimpleSkin.SkinNode pNode) {

        mTopRel.setBackgroundColor(pNode.topColor);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Stored under "skin", the key read in onCreate, so reopening this screen checks the same
        // cell.
        mpPreferencesWrapper.setIntValueAndCommit("skin", position);
        SimpleSkin.getInstance().switchSkin(position);
        mPostion = position;
        // mPostion is updated before the redraw is posted, so the new cell gets the check and the
        // old one loses it.
        mHandler.sendEmptyMessage(0);
    }

    class SkinAdapter extends BaseAdapter {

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
            // A new item view is inflated for each position and convertView is ignored, so every
            // cell sets its own check visibility from scratch.
            View view = mInflater.inflate(R.layout.skin_list_item, null);
            SkinImageView vImageView = (SkinImageView) view.findViewById(R.id.skin_item_view);
            ImageView vCheck = (ImageView) view.findViewById(R.id.skin_check);
            vImageView.setColor(mColor[position]);

            if (position == mPostion) {
                vCheck.setVisibility(View.VISIBLE);
            } else {
                vCheck.setVisibility(View.GONE);
            }
            return view;
        }
    }
}
