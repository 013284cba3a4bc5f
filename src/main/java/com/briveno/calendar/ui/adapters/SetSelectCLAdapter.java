/*
 * Binds a list of SelectConstellation entries to grid cells, each built from the
 * set_select_gridview_item layout. A ViewHolder stored as the view tag caches the image view and
 * both text views, so recycled cells skip findViewById. Each bind sets the image background from
 * the entry's resource id and fills the two texts from its name and time.
 */
package com.briveno.calendar.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briveno.calendar.R;
import com.briveno.calendar.entity.SelectConstellation;

import java.util.List;

/**
 * 星座选择界面星座选择吃列表适配器
 * 
 */
public class SetSelectCLAdapter extends BaseAdapter {
	private List<SelectConstellation> CL_List;
	private LayoutInflater inflater;

	public SetSelectCLAdapter(Context context,
			List<SelectConstellation> listData) {
		this.CL_List = listData;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return CL_List.size();
	}

	@Override
	public Object getItem(int position) {
		return CL_List.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A cell is inflated and its children are looked up only when there is no view to recycle.
		// Otherwise the holder stored on the recycled cell is reused.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.set_select_gridview_item, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.set_select_img);
			holder.name = (TextView) convertView
					.findViewById(R.id.set_select_cl_name);
			holder.time = (TextView) convertView
					.findViewById(R.id.set_select_cl_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// All three views are written on every call, so a recycled cell shows nothing from the
		// entry it last held.
		holder.imageView
				.setBackgroundResource(CL_List.get(position).getImage());
		holder.name.setText(CL_List.get(position).getCL_Name());
		holder.time.setText(CL_List.get(position).getCL_Time());
		return convertView;
	}

	private class ViewHolder {
		public ImageView imageView;
		public TextView name;
		public TextView time;
	}
}
