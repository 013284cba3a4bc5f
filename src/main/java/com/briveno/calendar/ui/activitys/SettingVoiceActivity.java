/*
 * Lets the user pick a reminder sound from the list CommUtil.scannerMediaFile builds, preview it
 * by tapping, or record a custom one through AudioActivity. The choice is tracked as a name in
 * mcheckStr and a path in mPath and stored in the "voice_prefrence" SharedPreferences under "name"
 * and "path". A tapped choice is saved only when the back key is pressed, while a recorded sound
 * is saved at once. A custom sound sits at index 0 under the name "自定义铃声". Every list redraw goes
 * through mHandler.
 */
package com.briveno.calendar.UI.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.calendar.R;
import com.briveno.calendar.business.Utils;
import com.briveno.calendar.entity.Voice;
import com.briveno.calendar.skin.SimpleSkin;
import com.briveno.calendar.skin.SimpleSkinInterface;
import com.briveno.calendar.util.CommUtil;

import java.util.List;

public class SettingVoiceActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener, SimpleSkinInterface {

	/**
	 * Voice entries shown in the list; index 0 is the custom entry when one exists, and adapter
	 * positions index straight into this list.
	 */
	private List<Voice> mReslut;
	private ListView mListView;
	private SettingVoiceAdapter mAdapter;
	private static final int MSG_DATA = 1;
	private LayoutInflater mInlater;
	private MediaPlayer mediaPlayer;
	private RelativeLayout customVoice;
	private Button mBack;
	/**
	 * Name of the selected entry; rows are matched by name, so every entry with that name shows
	 * the check mark.
	 */
	private String mcheckStr = "";
	private String mPath = "";
	private SharedPreferences sharedPrefs;
	private String saveName;
	/**
	 * Set by a tap so that the back key knows to persist the selection.
	 */
	private boolean isClick = false;
	private static final int RESULT_CAPTURE_RECORDER_SOUND = 1001;
	private RelativeLayout mTopRel;

	/**
	 * Any message triggers a redraw; the what value is not inspected.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mAdapter.notifyDataSetChanged();
		};
	};

	private class VOiceItem {
		TextView mName;
		ImageView mCheckBox;
		RelativeLayout mItemRel;
	}

	private class SettingVoiceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list shows as an empty list.
			return mReslut != null ? mReslut.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			if (position >= 0 && position < mReslut.size()) {
				return mReslut.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh row on every call without reusing convertView, so the check icon
			// stays at its layout default unless this row matches mcheckStr.
			View view = mInlater.inflate(R.layout.setting_voice_list_item, null);
			VOiceItem Item = new VOiceItem();
			Item.mName = (TextView) view.findViewById(R.id.voice_name);
			Item.mCheckBox = (ImageView) view.findViewById(R.id.voice_check);
			Item.mItemRel = (RelativeLayout) view.findViewById(R.id.voice_rel);
			view.setTag(Item);
			if (mReslut != null) {
				// Position 0 gets voice_list_item_odd_bg and position 1 gets
				// voice_list_item_even_bg, alternating down the list.
				if (position % 2 == 0) {
					Item.mItemRel
							.setBackgroundResource(R.drawable.voice_list_item_odd_bg);
				} else {
					Item.mItemRel
							.setBackgroundResource(R.drawable.voice_list_item_even_bg);
				}
				Item.mName.setText(mReslut.get(position).getmName());
				if (mcheckStr.equals(mReslut.get(position).getmName())) {
					Item.mCheckBox.setVisibility(View.VISIBLE);
				}
			}
			return view;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settting_voice_layout);
		mInlater = LayoutInflater.from(this);
		sharedPrefs = getSharedPreferences("voice_prefrence",
				Context.MODE_PRIVATE);
		mListView = (ListView) findViewById(R.id.notes_voice_listview);
		mAdapter = new SettingVoiceAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		customVoice = (RelativeLayout) findViewById(R.id.custom_voice);
		customVoice.setOnClickListener(this);
		
		mTopRel= (RelativeLayout) __findViewById(R.id.voice_top_rel);
		
		mBack = (Button) findViewById(R.id.id_reset_btn);
		mBack.setOnClickListener(mBackListener);
		mReslut = CommUtil.scannerMediaFile(this);
		// mPath is not loaded from preferences, so it stays "" until a tap or a recording sets it.
		saveName = sharedPrefs.getString("name", "");
		if (!saveName.equals("")) {
			mcheckStr = saveName;
			// When a sound was saved before, the cached custom sound, if any, goes to the top;
			// otherwise the first scanned entry is shown as selected.
			String cousPath = CommUtil.getCachVoice(this);
			if (!cousPath.equals("")) {
				Voice voice = new Voice();
				voice.setmName("自定义铃声");
				voice.setmPath(cousPath);
				mReslut.add(0, voice);
			}
			mHandler.sendEmptyMessage(MSG_DATA);
		} else {
			if (mReslut != null && mReslut.size() > 0) {
				mcheckStr = mReslut.get(0).getmName();
			}
		}
		Utils.addActivity(this);
		SimpleSkin.getInstance().addListenerEx("setting", this);
	}

	private View.OnClickListener mBackListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			SettingVoiceActivity.this.finish();
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (mReslut != null && mReslut.size() > 0) {
			// Both branches release any old player and start a new one for the tapped path; the
			// first also stops playback first.
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
				mediaPlayer = MediaPlayer.create(this,
						Uri.parse(mReslut.get(position).getmPath()));
				mediaPlayer.start();
			} else {
				if (mediaPlayer != null) {
					mediaPlayer.release();
				}
				mediaPlayer = MediaPlayer.create(this,
						Uri.parse(mReslut.get(position).getmPath()));
				mediaPlayer.start();
			}
			// The tapped entry becomes the selection; it is written to preferences only on the
			// back key.
			isClick = true;
			mcheckStr = mReslut.get(position).getmName();
			mPath = mReslut.get(position).getmPath();
			mHandler.sendEmptyMessage(MSG_DATA);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Commits a tapped selection and stops preview playback, then lets super handle back as
		// usual; the player is released in onDestroy.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (isClick) {
				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putString("name", mcheckStr);
				editor.putString("path", mPath);
				editor.commit();
			}
			if (mediaPlayer != null) {
				mediaPlayer.stop();
			}
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public void onClick(View v) {
		// Recording needs mounted external storage; otherwise only a toast is shown.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Intent vIn = new Intent(SettingVoiceActivity.this,
					AudioActivity.class);
			startActivityForResult(vIn, RESULT_CAPTURE_RECORDER_SOUND);
		} else {
			Toast.makeText(this, "没有内存卡，请插入内存卡后重试！", Toast.LENGTH_LONG)
					.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RESULT_CAPTURE_RECORDER_SOUND
				&& resultCode == Activity.RESULT_OK) {
			// AudioActivity returns the recorded file path under "audio_path"; a null path leaves
			// the list unchanged.
			mPath = data.getStringExtra("audio_path");
			if (mPath != null) {
				Voice voice = new Voice();
				voice.setmName("自定义铃声");
				voice.setmPath(mPath);
				// A previously cached custom sound means index 0 holds the old custom entry, so it
				// is removed to keep a single custom entry.
				if (!CommUtil.getCachVoice(this).equals("")) {
					if (mReslut != null && mReslut.size() > 0) {
						mReslut.remove(0);
					}
				}
				// Only when caching succeeds is the entry inserted, selected and saved at once;
				// otherwise the same toast appears but the list and preferences are not updated.
				if (CommUtil.createCachVoice(this, mPath)) {
					mReslut.add(0, voice);
					mcheckStr = "自定义铃声";
					mHandler.sendEmptyMessage(MSG_DATA);
					SharedPreferences.Editor editor = sharedPrefs.edit();
					editor.putString("name", mcheckStr);
					editor.putString("path", mPath);
					editor.commit();
					Toast.makeText(SettingVoiceActivity.this, "录制成功", Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(SettingVoiceActivity.this, "录制成功", Toast.LENGTH_SHORT)
							.show();
				}

			}
		}
	}

	@Override
	public void onRefreshSkin(SimpleSkin.SkinNode node) {
		// Called by SimpleSkin for the "setting" listener registered in onCreate; recolors the top
		// bar with the skin's top color.
		mTopRel.setBackgroundColor(node.topColor);
		
	}
	

}
