/*
 * Shows the alert for one event passed in the "event" extra: it plays a ringtone at low volume and
 * shows a dialog with a shortened title and three buttons. The ringtone comes from the path saved
 * in the "voice_prefrence" preferences, else from the first media file a scan finds, else from the
 * bundled fallback ring. Sound starts in onCreate before the dialog is built, and a background
 * thread stops it and closes the screen after a minute. Snooze arms a broadcast keyed by the
 * event's Id and the other exits cancel it. onDestroy tears down the dialog, the thread and the
 * player, in that order.
 */
package com.briveno.calendar.ui.activitys.stroke;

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
import com.briveno.calendar.entity.EventEntity;
import com.briveno.calendar.entity.Voice;
import com.briveno.calendar.ui.activitys.BaseActivity;
import com.briveno.calendar.ui.activitys.dobandary.CalendarBirthdayModiflyActivity;
import com.briveno.calendar.ui.activitys.trainticketsremind.CalendarTrainTicketActivity;
import com.briveno.calendar.utils.CommUtil;
import com.briveno.calendar.utils.DateUtil;
import com.briveno.calendar.utils.Utils;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 提醒界面
 */
public class AlarmAlertActivity extends BaseActivity {
    /**
     * Event being shown. Its Id is the request code of each pending broadcast built here, its
     * Title picks the label and the target screen, and its RemindTime seeds the "calendar" extra
     * for the editor.
     */
    private EventEntity mEvent;
    private Dialog mDialog;
    /**
     * Gain for both the left and right channels on MediaPlayer's 0.0 to 1.0 scale, so the ring
     * plays at one eighth of full level.
     */
    private static final float IN_CALL_VOLUME = 0.125f;
    private MediaPlayer mAlarmPlayer;
    private SharedPreferences sharedPrefs;
    /**
     * Filled only by a media scan when no ringtone path is saved yet; entry 0 becomes the
     * ringtone.
     */
    private List<Voice> mReslut;
    /**
     * One-minute auto-stop thread started by startAlarm; stays null if prepare or start throws
     * first, hence the null check in onDestroy.
     */
    private Thread mStopThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarm_alert);

        final Intent vIntent = getIntent();
        // getExtras() is null when the intent carries no extras, so a launch without an "event"
        // extra fails here.
        mEvent = (EventEntity) vIntent.getExtras().get("event");

        mAlarmPlayer = new MediaPlayer();

        mAlarmPlayer.setVolume(IN_CALL_VOLUME, IN_CALL_VOLUME);

        sharedPrefs = getSharedPreferences("voice_prefrence", MODE_PRIVATE);
        // Any IOException from the saved or scanned source drops to the bundled fallbackring;
        // reset() first returns the player to its idle state so a second setDataSource call is
        // accepted.
        try {
            setDataSourceFromResource(getResources(), mAlarmPlayer,
                    R.raw.fallbackring);
        } catch (IOException e) {
            e.printStackTrace();
            try {
                mAlarmPlayer.reset();
                // The descriptor's start offset and length select the raw resource inside the
                // package file, and it is closed once the player has been given it.
                AssetFileDescriptor afd = getResources().openRawResourceFd(R.raw.fallbackring);
                mAlarmPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        // Prepare and start errors are only logged. The dialog still appears, silent, and because
        // startAlarm throws before creating its thread, no one-minute auto-close runs.
        try {
            startAlarm(mAlarmPlayer, this);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("彩日历提醒");
        builder.setIcon(R.drawable.sch_clock_alarm_on);
        TextView vEventAlram = new TextView(this);
        // A null Title fails here. Titles longer than six characters are cut, so "Team meeting"
        // shows as "Team m".
        String vT = mEvent.Title;
        if (vT.length() > 6) {
            vT = vT.substring(0, 6);
        }
        // Birthday is tested before isJnr. The fixed train-ticket title is shown whole with no
        // prefix, and anything else gets the schedule prefix.
        if (mEvent.isBirthday()) {
            vEventAlram.setText("生日:" + vT);
        } else if (mEvent.isJnr()) {
            vEventAlram.setText("纪念日:" + vT);
        } else if (mEvent.Title.equals("亲！请记得订火车票哟！")) {
            vEventAlram.setText(mEvent.Title);
        } else {
            vEventAlram.setText("日程：" + vT);
        }
        vEventAlram.setTextSize(20);
        vEventAlram.setPadding(15, 10, 10, 10);

        // Shared by all four handlers below, which arm or cancel this event's delayed broadcast.
        final AlarmManager am = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);

        // Tapping the title does the same as the neutral button: it cancels the delayed broadcast,
        // stops the sound and opens the matching editor.
        vEventAlram.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // All four exits send this broadcast and differ only in the "delay" extra.
                // FLAG_CANCEL_CURRENT with the event's Id as request code replaces only that
                // event's earlier pending intent.
                Intent intent = new Intent("android.briveno.calendar.alarm2");
                Bundle vBundle3 = new Bundle();
                vBundle3.putSerializable("event", mEvent);
                vBundle3.putInt("delay", Integer.MAX_VALUE);
                intent.putExtras(vBundle3);
                PendingIntent sender = PendingIntent.getBroadcast(
                        AlarmAlertActivity.this, mEvent.Id, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT);
                // Cancels this event's pending delayed alert (same action and request code).
                am.cancel(sender);

                Intent vIntent = new Intent(AlarmAlertActivity.this, CalendarModiflyActivity.class);
                Bundle vBundle = new Bundle();
                // The editor gets the reminder moment as a Calendar under "calendar" and the event
                // itself under "event".
                Date vd = DateUtil.parseDefaultDateTime(mEvent.RemindTime);
                Calendar vC = Calendar.getInstance();
                vC.setTime(vd);
                vBundle.putSerializable("calendar", vC);
                vBundle.putSerializable("event", mEvent);

                if (mAlarmPlayer.isPlaying()) {
                    mAlarmPlayer.stop();
                }

                // Birthday and isJnr events open the birthday editor and also get the event under
                // "birthday_event"; other events keep CalendarModiflyActivity.
                if (mEvent.isBirthday() || mEvent.isJnr()) {
                    vIntent.setClass(AlarmAlertActivity.this, CalendarBirthdayModiflyActivity.class);
                    vBundle.putSerializable("birthday_event", mEvent);
                }

                // Checked after the birthday test, so the train-ticket screen wins when both
                // match.
                if (mEvent.Title.equals("亲！请记得订火车票哟！")) {
                    vIntent.setClass(AlarmAlertActivity.this, CalendarTrainTicketActivity.class);
                }
                vIntent.putExtras(vBundle);
                startActivity(vIntent);

                // Finishing removes the alert, so Back from the editor does not return to it.
                finish();
            }
        });

        builder.setView(vEventAlram);
        // Snooze: stop the sound and arm one wake-up alarm for this event ten minutes ahead.
        builder.setPositiveButton("延时提醒", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mAlarmPlayer.isPlaying()) {
                    mAlarmPlayer.stop();
                }
                // 10 min × 60 s × 1000 ms = 600000 ms; the alarm fires after it, and the receiver
                // reopens the alert at once ("delay" 0).
                int time = 10 * 60 * 1000;
                Intent intent = new Intent("android.briveno.calendar.alarm2");
                Bundle vBundle = new Bundle();
                vBundle.putSerializable("event", mEvent);
                vBundle.putInt("delay", 0);

                intent.putExtras(vBundle);
                PendingIntent sender = PendingIntent.getBroadcast(
                        AlarmAlertActivity.this, mEvent.Id, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT);
                // RTC_WAKEUP uses wall-clock time and wakes the device; pressed at time T in
                // milliseconds, it fires at T + 600000.
                am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time, sender);
                Toast.makeText(AlarmAlertActivity.this,
                        "10分钟后提醒", Toast.LENGTH_LONG).show();

                finish();
            }
        });
        // Dismiss: stop the sound and cancel any snooze still pending for this event, arming
        // nothing new.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mAlarmPlayer.isPlaying()) {
                    mAlarmPlayer.stop();
                }
                Intent intent = new Intent("android.briveno.calendar.alarm2");
                Bundle vBundle = new Bundle();
                vBundle.putSerializable("event", mEvent);
                vBundle.putInt("delay", Integer.MAX_VALUE);
                intent.putExtras(vBundle);
                PendingIntent sender = PendingIntent.getBroadcast(
                        AlarmAlertActivity.this, mEvent.Id, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT);
                am.cancel(sender);
                AlarmAlertActivity.this.finish();
            }
        });

        // Details: the same steps as tapping the title text.
        builder.setNeutralButton("查看详情", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                Intent intent = new Intent("android.briveno.calendar.alarm2");
                Bundle vBundles = new Bundle();
                vBundles.putSerializable("event", mEvent);
                vBundles.putInt("delay", Integer.MAX_VALUE);
                intent.putExtras(vBundles);
                PendingIntent sender = PendingIntent.getBroadcast(
                        AlarmAlertActivity.this, mEvent.Id, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT);
                am.cancel(sender);

                Intent vIntent = new Intent(AlarmAlertActivity.this, CalendarModiflyActivity.class);
                Bundle vBundle = new Bundle();
                Date vd = DateUtil.parseDefaultDateTime(mEvent.RemindTime);
                Calendar vC = Calendar.getInstance();
                vC.setTime(vd);
                vBundle.putSerializable("calendar", vC);
                vBundle.putSerializable("event", mEvent);

                if (mAlarmPlayer.isPlaying()) {
                    mAlarmPlayer.stop();
                }

                if (mEvent.isBirthday() || mEvent.isJnr()) {
                    vIntent.setClass(AlarmAlertActivity.this, CalendarBirthdayModiflyActivity.class);
                    vBundle.putSerializable("birthday_event", mEvent);
                }

                if (mEvent.Title.equals("亲！请记得订火车票哟！")) {
                    vIntent.setClass(AlarmAlertActivity.this, CalendarTrainTicketActivity.class);
                }
                vIntent.putExtras(vBundle);
                startActivity(vIntent);

                finish();

            }
        });

        // The dismiss listener is attached after show() but still covers later dismissals,
        // including the automatic one after each button handler, where isPlaying() is already
        // false.
        mDialog = builder.create();
        mDialog.show();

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

    /**
     * Only when no path is saved does this scan media and take entry 0, then saves its name and
     * path so later alerts skip the scan. An empty scan list throws IOException, so onCreate
     * falls back to the bundled ringtone.
     */
    private void setDataSourceFromResource(Resources resources,
                                           MediaPlayer player, int res) throws IOException {
        // An empty string, the default, means no ringtone has been chosen yet.
        String path = sharedPrefs.getString("path", "");
        if (path.equals("")) {
            mReslut = CommUtil.scannerMediaFile(this);
            if (mReslut.isEmpty()) {
                throw new IOException("No media files found");
            }
            // setDataSource runs before the name and path are saved, so a scanned file that cannot
            // be opened throws and is never stored.
            player.setDataSource(mReslut.get(0).getmPath());
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putString("name", mReslut.get(0).getmName());
            editor.putString("path", mReslut.get(0).getmPath());
            // commit() writes synchronously, so the choice is stored before the alert goes on.
            editor.commit();
        } else {
            // The saved path is used as is; if it throws IOException, onCreate falls back to the
            // bundled ring and the saved path is left in place.
            player.setDataSource(path);
        }

    }

    /**
     * Prepares synchronously on the calling thread, starts playback, then starts the auto-stop
     * thread; any exception from prepare or start propagates to onCreate before the thread exists.
     */
    private void startAlarm(MediaPlayer player, Context context)
            throws IOException, IllegalArgumentException,
            IllegalStateException {
        player.prepare();
        player.start();

        // Stop ringing and close the alert after one minute
        mStopThread = new Thread() {
            // Runs off the main thread. isFinishing() skips a second finish when a button or Back
            // already closed the screen. An interrupt during the sleep lands in the catch, so
            // stop() and finish() are skipped.
            @Override
            public void run() {
                try {
                    sleep(60000);
                    if (mAlarmPlayer.isPlaying()) {
                        mAlarmPlayer.stop();
                    }
                    if (!AlarmAlertActivity.this.isFinishing()) {
                        AlarmAlertActivity.this.finish();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        };
        mStopThread.start();
    }

    private int TRIMER_TIME = 1000;

    /**
     * Only the first Back press (repeat count 0) is handled: both branches stop the sound and
     * finish, and returning true consumes the key. Other keys return false without reaching the
     * superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if (mDialog.isShowing()) {
                if (mAlarmPlayer.isPlaying()) {
                    mAlarmPlayer.stop();
                }
                finish();
            } else {
                if (mAlarmPlayer.isPlaying()) {
                    mAlarmPlayer.stop();
                }
                finish();
            }
            return true;
        }
        return false;
    }

    /**
     * The thread is interrupted before the player is released, so a thread still sleeping exits
     * without touching the released player.
     */
    @Override
    protected void onDestroy() {
        if (mDialog != null && mDialog.isShowing()) {
            // The dismiss listener would run after release() and query the released player.
            mDialog.setOnDismissListener(null);
            mDialog.dismiss();
        }
        if (mStopThread != null) {
            mStopThread.interrupt();
        }
        if (mAlarmPlayer != null) {
            mAlarmPlayer.release();
        }
        super.onDestroy();
    }


}
