/*
 * Shows an alarm alert for one calendar event passed in the launching intent: it plays a ringtone
 * at low volume and presents a dialog naming the event. setDataSourceFromResource picks the
 * ringtone source, with a raw resource as fallback. startAlarm then prepares and starts the player
 * and begins a one-minute timer that stops the sound and closes the screen. Each dialog action
 * stops the sound and sends a broadcast for the same alarm action with request code 0, either ten
 * minutes ahead with delay 0 or at once with delay Integer.MAX_VALUE; the detail actions then open
 * an event editor. The shared MediaPlayer is released only in onDestroy.
 */
package com.briveno.calendar.UI.activitys;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.calendar.R;
import com.briveno.calendar.business.DateUtil;
import com.briveno.calendar.business.Utils;
import com.briveno.calendar.entity.EventEntity;
import com.briveno.calendar.entity.Voice;
import com.briveno.calendar.util.CommUtil;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AlarmAlertActivity extends BaseActivity {
	
	/**
	 * Applied to both channels, this plays the ringtone at one-eighth of the player's full volume.
	 */
	private static final float IN_CALL_VOLUME = 0.125f;
	private MediaPlayer mAlarmPlayer;
	private Dialog mDialog;
	private EventEntity mEvent;
	private SharedPreferences sharedPrefs;
	private List<Voice> mReslut;
	/**
	 * Base unit in milliseconds; startAlarm sleeps TRIMER_TIME*60, so 1000 gives 60000 ms, one
	 * minute of ringing before the screen closes itself.
	 */
	private int TRIMER_TIME = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_alert);

		final Intent vIntent = getIntent();
		// The launching intent must carry the EventEntity under the "event" extra, because every
		// handler below reads mEvent.
		mEvent = (EventEntity) vIntent.getExtras().get("event");
		
		mAlarmPlayer = new MediaPlayer();
		mAlarmPlayer.setVolume(IN_CALL_VOLUME, IN_CALL_VOLUME);
		// setDataSourceFromResource reads "path" from this preferences file and fills in "name"
		// and "path" when it picks a ringtone.
		sharedPrefs = getSharedPreferences("voice_prefrence", Context.MODE_PRIVATE);
		
		try {
			// If no data source could be set, the given raw resource is played instead; should that
			// fail too, the failure from prepare is caught below, so the dialog still appears
			// without sound.
			setDataSourceFromResource(getResources(), mAlarmPlayer, R.raw.fallbackring);
		} catch (IOException e) {
			e.printStackTrace();
			try {
				mAlarmPlayer.reset();
				AssetFileDescriptor afd = getResources().openRawResourceFd(R.raw.fallbackring);
				mAlarmPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		
		// IllegalStateException also lands here when no data source was set, since prepare needs
		// one.
		try {
			startAlarm(mAlarmPlayer, AlarmAlertActivity.this);
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("彩日历提醒");
		builder.setIcon(R.drawable.sch_clock_alarm_on);
		
		TextView vEventAlram = new TextView(this);
		String vT = mEvent.Title;
		// Only the first six characters of the title are shown; for example, an eight-character
		// title loses its last two.
		if (vT.length() > 6) {
			vT = vT.substring(0, 6);
		}
		// Birthday is checked before anniversary, so an event with both flags true is labelled as
		// a birthday.
		if (mEvent.isBirthday()) {
			vEventAlram.setText("生日:" + vT);
		} else if(mEvent.isJnr()) {
			vEventAlram.setText("纪念日:" + vT);
		} else {
			vEventAlram.setText("日程：" + vT);
		}
		vEventAlram.setTextSize(20f);
		vEventAlram.setPadding(15, 10, 10, 10);
		final AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		vEventAlram.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 取消该事件的系统提醒
				Intent intent = new Intent("android.briveno.calendar.alarm2");
				Bundle vBundle3 = new Bundle();
				vBundle3.putSerializable("event", mEvent);
				// Same broadcast as snooze but with delay Integer.MAX_VALUE instead of 0.
				vBundle3.putInt("delay", Integer.MAX_VALUE);
				intent.putExtras(vBundle3);
				// Every handler uses the same action and request code 0, and intent matching
				// ignores extras, so FLAG_CANCEL_CURRENT cancels the PendingIntent from any
				// earlier handler run, such as a pending snooze, before the new one is made.
				PendingIntent sender = PendingIntent.getBroadcast(
						AlarmAlertActivity.this, 0, intent,
						PendingIntent.FLAG_CANCEL_CURRENT);
				// Integer.MAX_VALUE ms is about 24.8 days between repeats; the first delivery is
				// now.
				int interval = Integer.MAX_VALUE;
				am.setRepeating(AlarmManager.RTC_WAKEUP,
						System.currentTimeMillis(), interval, sender);
				// 跳转修改日程
				Intent vIntent = new Intent(AlarmAlertActivity.this,
						CalendarModiflyActivity.class);
				Bundle vBundle = new Bundle();
				// The editor receives the reminder time as a Calendar built from RemindTime,
				// alongside the event itself.
				Date vd = DateUtil.parseDefaultDateTime(mEvent.RemindTime);
				Calendar vC = Calendar.getInstance();
				vC.setTime(vd);
				vBundle.putSerializable("calendar", vC);
				vBundle.putSerializable("event", mEvent);
				// 判断是否响铃
				if (mAlarmPlayer.isPlaying()) {
					mAlarmPlayer.stop();
				}
				// Birthday and anniversary events go to the birthday editor instead, which also
				// gets the event under "birthday_event".
				if (mEvent.isBirthday() || mEvent.isJnr()) {
					// 跳转到生日修改
					vIntent.setClass(AlarmAlertActivity.this,
							CalendarBirthdayModiflyActivity.class);
					vBundle.putSerializable("birthday_event", mEvent);
				}
				vIntent.putExtras(vBundle);
				startActivity(vIntent);
				AlarmAlertActivity.this.finish();
			}
		});
		builder.setView(vEventAlram);
		builder.setPositiveButton("延时提醒",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mAlarmPlayer.isPlaying()) {
							mAlarmPlayer.stop();
						}
						// Uses the same action and request code as the cancel paths, so through
						// FLAG_CANCEL_CURRENT this snooze replaces whatever alarm they registered.
						Intent intent = new Intent("android.briveno.calendar.alarm2");
						Bundle vBundle = new Bundle();
						vBundle.putSerializable("event", mEvent);
						// The alarm fires after 600000 ms, 10 minutes as the toast says, and the
						// receiver opens the alert at once, so no process has to wait.
						vBundle.putInt("delay", 0);
						intent.putExtras(vBundle);
						PendingIntent sender = PendingIntent.getBroadcast(
								AlarmAlertActivity.this, 0, intent,
								PendingIntent.FLAG_CANCEL_CURRENT);
						int interval = Integer.MAX_VALUE;
						am.setRepeating(AlarmManager.RTC_WAKEUP,
								System.currentTimeMillis() + 600000, interval, sender);
						Toast.makeText(AlarmAlertActivity.this, "10分钟后提醒",Toast.LENGTH_LONG).show();
						finish();
					}
				});
		// Cancel sends the immediate delay-Integer.MAX_VALUE broadcast and closes without opening
		// any editor.
		builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int which) {
				if (mAlarmPlayer.isPlaying()) {
					mAlarmPlayer.stop();
				}
				// 取消该事件的系统提醒
				Intent intent = new Intent("android.briveno.calendar.alarm2");
				Bundle vBundle = new Bundle();
				vBundle.putSerializable("event", mEvent);
				vBundle.putInt("delay", Integer.MAX_VALUE);
				intent.putExtras(vBundle);
				PendingIntent sender = PendingIntent.getBroadcast(
						AlarmAlertActivity.this, 0, intent,PendingIntent.FLAG_CANCEL_CURRENT);
				int interval = Integer.MAX_VALUE;
				am.setRepeating(AlarmManager.RTC_WAKEUP,
						System.currentTimeMillis(), interval, sender);
				AlarmAlertActivity.this.finish();
				}
		});
		// Runs the same steps as tapping the event text: the immediate cancel broadcast, stopping
		// the sound, opening the matching editor and closing this screen.
		builder.setNeutralButton("查看详情",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int which) {
				// 取消该事件的系统提醒
						Intent intent = new Intent("android.briveno.calendar.alarm2");
						Bundle vBundles = new Bundle();
						vBundles.putSerializable("event", mEvent);
						vBundles.putInt("delay", Integer.MAX_VALUE);
						intent.putExtras(vBundles);
						PendingIntent sender = PendingIntent.getBroadcast(AlarmAlertActivity.this, 0, intent,PendingIntent.FLAG_CANCEL_CURRENT);
						int interval = Integer.MAX_VALUE;
						am.setRepeating(AlarmManager.RTC_WAKEUP,System.currentTimeMillis(), interval, sender);
						// 跳转修改日程
						Intent vIntent = new Intent(AlarmAlertActivity.this,CalendarModiflyActivity.class);
						Bundle vBundle = new Bundle();
						Date vd = DateUtil.parseDefaultDateTime(mEvent.RemindTime);
						Calendar vC = Calendar.getInstance();
						vC.setTime(vd);
						vBundle.putSerializable("calendar", vC);
						vBundle.putSerializable("event", mEvent);
						//判断是否响铃
						if (mAlarmPlayer.isPlaying()) {
							mAlarmPlayer.stop();
						}
						if (mEvent.isBirthday() || mEvent.isJnr()) {
							//跳转到生日修改
							vIntent.setClass(AlarmAlertActivity.this, CalendarBirthdayModiflyActivity.class);							
							vBundle.putSerializable("birthday_event", mEvent);
						} 
						vIntent.putExtras(vBundle);
						startActivity(vIntent);
						AlarmAlertActivity.this.finish();
					}
				});
		mDialog = builder.create();
		mDialog.show();
		// The listener is set after show(), and any dismissal, including the one that follows a
		// button press, stops the sound and finishes the activity.
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (mAlarmPlayer.isPlaying()) {
					mAlarmPlayer.stop();
				}
				AlarmAlertActivity.this.finish();
			}
		});
		Utils.addActivity(this);
	}
	
	private void setDataSourceFromResource(Resources resources,MediaPlayer player, int res) throws IOException {
		// An empty saved path means no ringtone has been chosen yet. The first scanned media file
		// is used and stored as name and path. If the scan finds no file, the given raw resource is played.
		String path = sharedPrefs.getString("path", "");
		if(path.equals("")){
			mReslut = CommUtil.scannerMediaFile(this);
			if (mReslut.isEmpty()) {
				AssetFileDescriptor afd = resources.openRawResourceFd(res);
				player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();
				return;
			}
			player.setDataSource(mReslut.get(0).getmPath());
			SharedPreferences.Editor editor = sharedPrefs.edit();
			editor.putString("name",mReslut.get(0).getmName());
			editor.putString("path",mReslut.get(0).getmPath());
			// commit writes synchronously, so the path is stored before playback starts and later
			// alerts take the else branch.
			editor.commit();
		} else {
			player.setDataSource(path);
		}
	}
	
	/**
	 * Must run after a data source is set, since prepare blocks until the player is ready and
	 * throws otherwise.
	 */
	private void startAlarm(MediaPlayer player, Context context)throws IOException, IllegalArgumentException,IllegalStateException {
		player.prepare();
		player.start();
		// After 60000 ms this thread stops the sound and finishes unless finishing is already
		// under way. IllegalStateException is caught because onDestroy may release the player
		// before the sleep ends.
		new Thread(){
			@Override
			public void run() {
				try {
					sleep(TRIMER_TIME*60);
					if (mAlarmPlayer.isPlaying()) {
						mAlarmPlayer.stop();
					}
					if(!AlarmAlertActivity.this.isFinishing()){
						AlarmAlertActivity.this.finish();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed here so its window does not outlive the activity.
		if (mDialog.isShowing()) {
			// The dismiss listener would run after release() and query the released player.
			mDialog.setOnDismissListener(null);
			mDialog.dismiss();
		}
		mAlarmPlayer.release();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event counts, and held-key repeats fall through. Both branches
		// stop the sound and finish, so the dialog state does not change the outcome.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if(mDialog.isShowing()){
				if (mAlarmPlayer.isPlaying()) {
					mAlarmPlayer.stop();
				}
				finish();
			}else{
				if (mAlarmPlayer.isPlaying()) {
					mAlarmPlayer.stop();
				}
				finish();
			}
			return true;
		}
		// Other keys return false without calling the superclass handler.
		return false;
	}
	
}
