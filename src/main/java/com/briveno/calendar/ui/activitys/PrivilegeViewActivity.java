/*
 * Shows a horizontally scrolling Gallery of images whose drawable resource ids arrive as a
 * List<Integer> in the "privilege" extra. onCreate reads that list, finds the Gallery, and
 * attaches an adapter that serves one ImageView per id. The activity is also registered through
 * Utils.addActivity.
 */
package com.briveno.calendar.ui.activitys;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.briveno.calendar.R;
import com.briveno.calendar.utils.Utils;

import java.util.List;

public class PrivilegeViewActivity extends BaseActivity {

	private List<Integer> privilege;
	private Gallery privilegeImage;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privilege);
		
		initData();
		initView();
		// setAdapter must follow initData and initView, because the adapter reads privilege and
		// needs privilegeImage.
		setAdapter();
		Utils.addActivity(PrivilegeViewActivity.this);
	}

	protected void initView()
	{
		privilegeImage = (Gallery)findViewById(R.id.privileges);
	}
	
	protected void initData()
	{

		// An unchecked cast: the extra must be a serialized list of Integer resource ids, and an
		// intent without extras fails here.
		privilege = (List<Integer>) getIntent().getExtras().getSerializable("privilege");
	}
	
	protected void setAdapter()
	{
		privilegeImage.setAdapter(new MyAdapter());
	}
	class MyAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return privilege.size();
		}

		@Override
		public Object getItem(int position)
		{
			return privilege.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			
			// A new ImageView is built on every call; convertView is not reused.
			ImageView vImage = new ImageView(PrivilegeViewActivity.this);
			vImage.setImageResource(privilege.get(position));
			return vImage;
		}
		
		
	}
}
