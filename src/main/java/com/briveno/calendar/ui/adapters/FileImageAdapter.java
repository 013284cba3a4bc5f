/*
 * Shows each path from the supplied list as a file_item row whose image is loaded through the
 * shared PhotoLoader. getView inflates the layout only when there is no recycled view to reuse. It
 * stores the two child views in a ViewHolder set as the view's tag, so later binds of that row
 * skip findViewById. The adapter keeps the caller's list reference, so getCount and getView read
 * that list directly.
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
import com.briveno.calendar.utils.PhotoLoader;

import java.util.List;

public class FileImageAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<String> mPaths;
    private static final int WEDTH = 110;
    private static final int HEIGTH = 90;
    private PhotoLoader mPhotoLoader;
    public FileImageAdapter(Context pContext, List<String> pPaths,
                            PhotoLoader pP) {
        mContext = pContext;
        mPaths = pPaths;
        mInflater = LayoutInflater.from(pContext);
        mPhotoLoader = pP;
    }

    @Override
    public int getCount() {
        return mPaths.size();
    }

    @Override
    public Object getItem(int position) {
        return mPaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vHodler;
        // A null convertView means there is no row to recycle, so the layout is inflated and its
        // children are looked up once.
        if (convertView == null) {
            vHodler = new ViewHolder();
            convertView = mInflater.inflate(R.layout.file_item, null);
            vHodler.mTime = (TextView) convertView.findViewById(R.id.image_time);
            vHodler.mImage = (ImageView) convertView.findViewById(R.id.image_draw);
            convertView.setTag(vHodler);
        } else {
            vHodler = (ViewHolder) convertView.getTag();
        }
        String photoId = mPaths.get(position);
        // As in the gallery adapter, a 0 is put in front of the path string before it is handed to
        // the loader.
        mPhotoLoader.loadPhoto(vHodler.mImage, 0 + photoId);
        return convertView;
    }

    class ViewHolder {
        TextView mTime;
        ImageView mImage;

    }
}
