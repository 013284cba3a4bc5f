/*
 * Shows a list of strings as new TextViews, one per position, without recycling convertView. To
 * replace the contents, call delList and then setList, because setList appends to whatever the
 * adapter already holds.
 */
package com.briveno.calendar.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MyCalendarAdapter extends BaseAdapter {

    private Context mContext;
    private List<String> mText;

    public MyCalendarAdapter(Context pContext) {
        mContext = pContext;
        mText = new ArrayList<String>();
    }

    /**
     * Appends to the current entries. With no delList in between, two calls of three items each
     * give a count of six.
     */
    public void setList(List<String> pText) {
        mText.addAll(pText);
    }

    public void delList() {
        mText.clear();
    }

    @Override
    public int getCount() {
        return mText.size();
    }

    @Override
    public Object getItem(int position) {
        return mText.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TextView vText = new TextView(mContext);
        vText.setText(mText.get(position));
        return vText;
    }

}
