/*
 * Supplies a Gallery or list with one ImageView per media path, building a new view on every
 * getView call. mFlag picks AbsListView layout params when it is 1 and Gallery params otherwise.
 * mType picks both size and content: TYPE_IMAGE_BIG fills the parent with a MyImageView, and the
 * other types use a fixed square of WEDTH by HEIGTH dip. Audio items show fixed drawables, while
 * image, video and big-image items pass the view and path to the shared PhotoLoader.
 */
package com.briveno.calendar.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.briveno.calendar.R;
import com.briveno.calendar.ui.customControl.MyImageView;
import com.briveno.calendar.utils.PhotoLoader;
import com.briveno.calendar.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class DayScheduleGalleryAdapter extends BaseAdapter {
	public static final int TYPE_IMAGE = 0;
	public static final int TYPE_AUDIO = 1;
	public static final int TYPE_VIDEO = 2;
	public static final int TYPE_IMAGE_BIG = 3;
	private List<String> mBitmapPaths;
	private Context mContext;
	private static final int WEDTH = 100;
	private static final int HEIGTH = 100;
	/**
	 * Compared in getView against the literal values 0 to 3, which match the TYPE_ constants
	 * above; any other value gets a sized view with no content set.
	 */
	private int mType;
	/**
	 * Selects the LayoutParams class used in getView: 1 gives AbsListView params, and any other
	 * value gives Gallery params.
	 */
	private int mFlag;
	private PhotoLoader mPhotoLoader;

	public DayScheduleGalleryAdapter(List<String> pBitmapPaths,
			Context pContext, int pType, int pFlag, PhotoLoader pPhotoLoader) {
		// The other constructor starts with an empty path list; this one replaces it with the given
		// paths.
		this(pContext, pType, pFlag, pPhotoLoader);
		mBitmapPaths = pBitmapPaths;
	}

	public DayScheduleGalleryAdapter(Context pContext, int pType, int pFlag,
									 PhotoLoader pPhotoLoader) {
		// Starts empty, so getCount returns 0 until the list constructor replaces this list.
		mBitmapPaths = new ArrayList<String>();
		mContext = pContext;
		mType = pType;
		mPhotoLoader = pPhotoLoader;
		mFlag = pFlag;
	}

	@Override
	public int getCount() {
		return mBitmapPaths.size();
	}

	@Override
	public Object getItem(int position) {
		return mBitmapPaths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not reused, so each call makes a new view. For the big-image type this
		// ImageView is replaced by a MyImageView before anything is set on it.
		ImageView vImage = new ImageView(mContext);
		if (mFlag == 1) {

			if (mType == 3) {
				vImage = new MyImageView(mContext);
				// -1 is MATCH_PARENT, so the big image fills the parent in both width and height.
				vImage.setLayoutParams(new AbsListView.LayoutParams(-1, -1));
			} else {
				vImage.setLayoutParams(new AbsListView.LayoutParams(
						Utils.dip2px(mContext, WEDTH), Utils.dip2px(mContext,
						HEIGTH)));

			}
		} else {
			if (mType == 3) {
				vImage = new MyImageView(mContext);
				vImage.setLayoutParams(new Gallery.LayoutParams(-1, -1));
			} else {
				vImage.setLayoutParams(new Gallery.LayoutParams(
						Utils.dip2px(mContext, WEDTH), Utils.dip2px(mContext,
						HEIGTH)));
			}
		}
		String photoId = mBitmapPaths.get(position);
		if (mType == 1) {
			vImage.setBackgroundResource(R.drawable.sch_audio_default);
			vImage.setImageResource(R.drawable.sch_audio_play_n);
		} else if (mType == 2) {
			vImage.setImageResource(R.drawable.sch_video_play_n);
			mPhotoLoader.loadPhoto(vImage, photoId);
		} else if (mType == 0) {
			// String concatenation puts the character 0 in front of the path, so "abc" becomes
			// "0abc". Video and big-image paths are passed to the loader unchanged.
			photoId = 0 + photoId;
			mPhotoLoader.loadPhoto(vImage, photoId);
		} else if (mType == 3) {
			mPhotoLoader.loadPhoto(vImage, photoId);
		}
		return vImage;
	}

	class ViewHodler {
		ImageView image;
	}
}
