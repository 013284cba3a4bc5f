/*
 * Lets the user pick a notification sound from the scanned media files, plus an optional custom
 * recording kept at the top of the list. Tapping a row plays it and marks it checked by name. The
 * choice is written to the "voice_prefrence" preferences as "name" and "path" only when the user
 * leaves by the back key or the back button after a tap. A new recording from AudioActivity is
 * saved at once. One MediaPlayer field is shared by taps and exit: leaving stops it and onDestroy
 * releases it. Every handler message redraws the list.
 */
package com.briveno.calendar.ui.activitys.settings;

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
import com.briveno.calendar.entity.Voice;
import com.briveno.calendar.ui.activitys.BaseActivity;
import com.briveno.calendar.ui.activitys.multimedia.AudioActivity;
import com.briveno.calendar.ui.skin.SimpleSkin;
import com.briveno.calendar.ui.skin.SimpleSkinInterface;
import com.briveno.calendar.utils.CommUtil;
import com.briveno.calendar.utils.Utils;

import java.util.List;

public class SettingVoiceActivity extends BaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener,SimpleSkinInterface{
	private ListView mListView;
	private LayoutInflater mInlater;
	/**
	 * This list backs the adapter. Index 0 holds the custom entry whenever one is listed.
	 */
	private List<Voice>mReslut;
	private SettingVoiceAdapter mAdapter;
	/**
	 * Holds the name of the checked row. Rows are matched by name, so two entries with the same
	 * name would both show the tick.
	 */
	private String mcheckStr="";
	/**
	 * Holds the path that belongs with mcheckStr. keepChoice and the recording result write it
	 * out.
	 */
	private String mPath="";
	private SharedPreferences sharedPrefs;
	private boolean isClick=false;
	private MediaPlayer mediaPlayer;
	private static final int MSG_DATA=1;
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			mAdapter.notifyDataSetChanged();
		}
	};
	private RelativeLayout customVoice;
	private RelativeLayout mTopRel;
	private Button mBack;
	
	 private View.OnClickListener mBackListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// keepChoice runs before finish so that a tapped choice is saved and playback
				// stops.
				keepChoice();
				SettingVoiceActivity.this.finish();
			}
		};
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settting_voice_layout);
		mInlater=LayoutInflater.from(SettingVoiceActivity.this);
		sharedPrefs = this.getSharedPreferences("voice_prefrence",
				MODE_PRIVATE);
		mListView=(ListView)findViewById(R.id.notes_voice_listview);
		mAdapter=new SettingVoiceAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		customVoice=(RelativeLayout)findViewById(R.id.custom_voice);
		customVoice.setOnClickListener(this);
		mTopRel=(RelativeLayout)__findViewById(R.id.voice_top_rel);
		mBack=(Button)findViewById(R.id.id_reset_btn);
		mBack.setOnClickListener(mBackListener);
		/**
		 * 获取自定义铃声
		 */
		mReslut=CommUtil.scannerMediaFile(SettingVoiceActivity.this);
		// A non-empty saved name means an earlier choice was kept, and the tick follows that name.
		saveName = sharedPrefs.getString("name","");
		if(!saveName.equals("")){
			mcheckStr=saveName;
			// The custom row is added only when a cached recording exists. With a saved name but
			// no cache, the saved name is still marked, but the list has no custom row.
			String cousPath=CommUtil.getCachVoice(SettingVoiceActivity.this);
			if(!cousPath.equals("")){
				Voice voice=new Voice();
				voice.setmName("自定义铃声");
				voice.setmPath(cousPath);
				mReslut.add(0,voice);
			}
			mHandler.sendEmptyMessage(MSG_DATA);
		}else{
			// When nothing has been saved, the first scanned entry is shown as checked, but
			// nothing is stored until the user taps a row.
			if(mReslut!=null&&mReslut.size()>0){
				mcheckStr=mReslut.get(0).getmName();
			}
		}
		Utils.addActivity(this);
		SimpleSkin.getInstance().addListenerEx("setting", this);
	}
	
	
	private class SettingVoiceAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return mReslut!=null?mReslut.size():0;
		}

		@Override
		public Object getItem(int position) {
			// A position out of range returns null instead of throwing.
			return(position >= 0 && position < mReslut.size()) ? mReslut
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			  // Each call inflates a fresh row. Even positions get voice_list_item_odd_bg and odd
			  // positions get the even background.
			  View view=mInlater.inflate(R.layout.setting_voice_list_item,null);
			  VOiceItem Item=new VOiceItem();
			 Item.mName=(TextView)view.findViewById(R.id.voice_name);
			 Item.mCheckBox=(ImageView)view.findViewById(R.id.voice_check);
			 Item.mItemRel=(RelativeLayout)view.findViewById(R.id.voice_rel);
			 view.setTag(Item);
			 if(mReslut!=null){
				 if(position%2==0){
					 Item.mItemRel.setBackgroundResource(R.drawable.voice_list_item_odd_bg);
				 }else{
					 Item.mItemRel.setBackgroundResource(R.drawable.voice_list_item_even_bg);
				 }
				 Item.mName.setText(mReslut.get(position).getmName());
				 // The tick is only ever made visible here. A row that does not match keeps its
				 // layout's default visibility.
				 if(mcheckStr.equals(mReslut.get(position).getmName())){
					 Item.mCheckBox.setVisibility(View.VISIBLE);
				 }
			 }
			 
		     return view;
		}
		
	}
	private class VOiceItem{
		TextView mName;
		ImageView mCheckBox;
		RelativeLayout mItemRel;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(mReslut!=null&&mReslut.size()>0){
			// Both branches end with a new player for the tapped path. This branch stops playback
			// before releasing. MediaPlayer.create returns null when the source cannot be
			// prepared, which is why the null checks follow.
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
				mediaPlayer = MediaPlayer.create(this, Uri.parse(mReslut
						.get(position).getmPath()));
				if (mediaPlayer != null) {
					mediaPlayer.start();
				}
			} else {
				if (mediaPlayer != null) {
					mediaPlayer.release();
				}
				mediaPlayer = MediaPlayer.create(this, Uri.parse(mReslut.get(
						position).getmPath()));
				if (mediaPlayer != null) {
					mediaPlayer.start();
				}
			}
			// Marks that the user picked an entry. Only then does leaving save the choice.
			isClick = true;
			// The tapped name and path are held in fields until keepChoice writes them out.
			mcheckStr = mReslut.get(position).getmName();
			mPath = mReslut.get(position).getmPath();
			mHandler.sendEmptyMessage(MSG_DATA);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The choice is saved when leaving, by the back key or the on-screen back button.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			keepChoice();
		}
		// The ACTION_DOWN check saves once per press. Returning super keeps the default back
		// handling, which closes the screen.
		return super.onKeyDown(keyCode, event);
	}

	private void keepChoice() {
			// Without a tap, leaving keeps whatever was stored before.
			if (isClick) {
				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putString("name", mcheckStr);
				editor.putString("path", mPath);
				editor.commit();
			}
			if (mediaPlayer != null) {
				// The player is only stopped here. Release happens in onDestroy.
				mediaPlayer.stop();
			}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releasing and clearing the player frees its resources when the screen is destroyed.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	
	private static final int RESULT_CAPTURE_RECORDER_SOUND = 1001;

	@Override
	public void onClick(View v) {
		// Recording needs mounted external storage. Without it, a toast is shown and no activity
		// starts.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Intent vIn = new Intent(SettingVoiceActivity.this,AudioActivity.class);
			startActivityForResult(vIn,RESULT_CAPTURE_RECORDER_SOUND);
		} else {
			Toast.makeText(SettingVoiceActivity.this, "没有内存卡，请插入内存卡后重试！",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * This is set in onCreate from the stored "name".
	 */
	private String saveName;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RESULT_CAPTURE_RECORDER_SOUND
				&& resultCode == RESULT_OK) {
			mPath = data.getStringExtra("audio_path");
			// A null path from AudioActivity skips all the steps below.
			if (mPath != null) {
				Voice voice = new Voice();
				voice.setmName("自定义铃声");
				voice.setmPath(mPath);
				// When a custom entry is listed (a kept name and a cached recording, as in onCreate),
				// index 0 is its entry and is removed first. This keeps a single custom entry at the top.
				if(!sharedPrefs.getString("name","").equals("")&&!CommUtil.getCachVoice(SettingVoiceActivity.this).equals("")){
					if(mReslut!=null&&mReslut.size()>0){
						mReslut.remove(0);
					}
				}
				// The new row is added and saved only when createCachVoice reports true. It is
				// saved at once, with no back press needed.
				if(CommUtil.createCachVoice(SettingVoiceActivity.this, mPath)){
					mReslut.add(0, voice);
					
					mcheckStr = "自定义铃声";
					mHandler.sendEmptyMessage(MSG_DATA);
					SharedPreferences.Editor editor = sharedPrefs.edit();
					editor.putString("name", mcheckStr);
					editor.putString("path", mPath);
					editor.commit();
					Toast.makeText(SettingVoiceActivity.this, "录制成功", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(SettingVoiceActivity.this, "录制成功", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	@Override
	public void onRefreshSkin(SimpleSkin.SkinNode pNode) {
		// Repaints the top bar with the new skin's top color.
		mTopRel.setBackgroundColor(pNode.topColor);
	}


}
