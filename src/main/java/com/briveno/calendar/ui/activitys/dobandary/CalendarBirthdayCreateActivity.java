/*
 * Screen for creating either a birthday or a memorial-day event, with a chosen date and an
 * optional photo, saved through AllAgendaOp. onCreate builds the views, fills in today's date
 * text, attaches one shared click listener and registers for skin updates. The isBirthday flag,
 * set by the two tab buttons, decides which layout is visible, which date button and image view a
 * returning result updates, and which entity finishCreate builds. mCalendar, isLunar, mIsOnlyMd,
 * mLunarStr and mPath are written by onActivityResult and read on submit.
 */
package com.briveno.calendar.ui.activitys.dobandary;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.calendar.R;
import com.briveno.calendar.business.AllAgendaOp;
import com.briveno.calendar.entity.EventEntity;
import com.briveno.calendar.ui.activitys.BaseActivity;
import com.briveno.calendar.ui.activitys.multimedia.TakePhotoActivity;
import com.briveno.calendar.ui.skin.SimpleSkin;
import com.briveno.calendar.ui.skin.SimpleSkinInterface;
import com.briveno.calendar.utils.BitmapUtils;
import com.briveno.calendar.utils.FileUtil;
import com.briveno.calendar.utils.Lunar;
import com.briveno.calendar.utils.PreferencesWrapper;
import com.briveno.calendar.utils.Utils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CalendarBirthdayCreateActivity extends BaseActivity implements
		SimpleSkinInterface {

	// 控件
	private LinearLayout mBtnLayout, mTopRel, mChoiceLl;
	private Button mBBtn, mJBtn, mDelBtn, mSure, mCanlse;
	private RelativeLayout mBirthdayLayout, mJDayLayout, mBirJiBg;
	private TextView mTopTxt;
	private EditText mBirName, mJContent;
	private Button mBirTime, mJTime;
	private ImageView mBirHeadImage, mJImage;
	private Bitmap birBitmap, jiBitmap;

	/**
	 * Selects the mode: true builds a Birthday event from the name field, false builds a Jnr event
	 * from the content field.
	 */
	private boolean isBirthday = true;
	private EventEntity mBirEvent, mJEvent;
	private String mNameOrContent = "";
	private AllAgendaOp mAp;
	private Calendar mCalendar;
	/**
	 * Stays 0 in this class, so every saved event gets Round 0.
	 */
	private int mRemind = 0;
	int screenWidth;
	/**
	 * Empty until a photo is taken or picked; one field serves both modes, so a photo chosen
	 * before switching tabs is saved with whichever event is submitted.
	 */
	private String mPath = "";
	/**
	 * True means the date is shown and saved without a year (Isnoyear 1); replaced by the
	 * "no_year" reply from the date selector.
	 */
	private boolean mIsOnlyMd = true;
	private boolean isLunar = false;
	private Lunar vLunar;
	/**
	 * Only assigned in onRefreshSkin, yet the tab-button clicks read mNode.switchBottomBg, so
	 * those clicks depend on a skin refresh having arrived first.
	 */
	private SimpleSkin.SkinNode mNode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_birthday_create);
		// Read before initView because the repeated background bitmap is sized to this width.
		screenWidth = this.getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		// Views must exist before initData writes the default date text into them and before
		// setListener attaches the handlers.
		initView();
		initData();
		setListener();
		// Registers under the class's simple name; skin changes arrive through onRefreshSkin.
		SimpleSkin.getInstance().addListenerEx(
				CalendarBirthdayCreateActivity.class.getSimpleName(), this);
	}

	@SuppressWarnings("deprecation")
	private void initData() {
		mAp = AllAgendaOp.getInstance(null, this);
		mCalendar = Calendar.getInstance();
		int vY = mCalendar.get(Calendar.YEAR);
		int vM = mCalendar.get(Calendar.MONTH) + 1;
		int vD = mCalendar.get(Calendar.DAY_OF_MONTH);
		int vHH = mCalendar.get(Calendar.HOUR_OF_DAY);
		int vMM = mCalendar.get(Calendar.MINUTE);
		String vTimeValue;
		// With mIsOnlyMd true at start, the default text is month and day only, e.g. month 3 day 5
		// gives "3月5日" followed by padding spaces.
		if (mIsOnlyMd) {
			vTimeValue = vM + "月" + vD + "日              ";
		} else {
			vTimeValue = vY + "年" + vM + "月" + vD + "日              ";
		}
		mBirTime.setText(vTimeValue);
		mJTime.setText(vTimeValue);
	}

	private void initView() {
		mBtnLayout = (LinearLayout) __findViewById(R.id.btn_layout);
		mBtnLayout.setVisibility(View.GONE);
		mBBtn = (Button) __findViewById(R.id.b_btn);
		mJBtn = (Button) __findViewById(R.id.j_btn);
		mBirthdayLayout = (RelativeLayout) __findViewById(R.id.b_new_layout);
		mJDayLayout = (RelativeLayout) __findViewById(R.id.j_new_layout);
		mJDayLayout.setVisibility(View.GONE);
		mBirName = (EditText) __findViewById(R.id.b_name_value);
		mBirTime = (Button) __findViewById(R.id.b_time_btn);
		mBirHeadImage = (ImageView) __findViewById(R.id.b_image_btn);
		mJContent = (EditText) __findViewById(R.id.j_name_value);
		mJTime = (Button) __findViewById(R.id.j_time_btn);
		mJImage = (ImageView) __findViewById(R.id.j_image_btn);
		mSure = (Button) __findViewById(R.id.id_submit_btn);
		mCanlse = (Button) __findViewById(R.id.id_reset_btn);

		mTopRel = (LinearLayout) __findViewById(R.id.id_top_bar);

		mDelBtn = (Button) __findViewById(R.id.delete_bit);
		mDelBtn.setVisibility(View.GONE);
		mSure.setVisibility(View.VISIBLE);

		mChoiceLl = (LinearLayout) __findViewById(R.id.b_change_j);
		mChoiceLl.setVisibility(View.VISIBLE);

		mTopTxt = (TextView) __findViewById(R.id.text_top);
		mTopTxt.setVisibility(View.GONE);

		mBirJiBg = (RelativeLayout) __findViewById(R.id.bir_ji_bg);

		// Tiles the birthday background drawable across the screen width; the bitmap is kept in
		// birBitmap so onDestroy can recycle it.
		if (birBitmap == null) {
			birBitmap = BitmapUtils.createRepeater(screenWidth,
					BitmapFactory.decodeResource(getResources(),
							R.drawable.birthday_detail_bg));
		}
		mBirJiBg.setBackgroundDrawable(new BitmapDrawable(birBitmap));
	}

	private void setListener() {
		mBBtn.setOnClickListener(myListener);
		mJBtn.setOnClickListener(myListener);
		mBirTime.setOnClickListener(myListener);
		mBirHeadImage.setOnClickListener(myListener);
		mJTime.setOnClickListener(myListener);
		mJImage.setOnClickListener(myListener);
		mSure.setOnClickListener(myListener);
		mCanlse.setOnClickListener(myListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The background bitmap is recycled only after the views are torn down by super.onDestroy,
		// and only once, guarded by isRecycled.
		if (birBitmap != null && !birBitmap.isRecycled()) {
			birBitmap.recycle();
			System.gc();
		}
		if (jiBitmap != null && !jiBitmap.isRecycled()) {
			jiBitmap.recycle();
			System.gc();
		}
	}

	/**
	 * Formats both the reminder time and the create/modify timestamps as "yyyy-MM-dd HH:mm:ss".
	 */
	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private void finishCreate() {
		if (isBirthday) {
			String vName = mBirName.getText().toString().trim();
			// An empty name shows a toast and returns without finishing, so the user stays on the
			// screen to fix it.
			if ("".equals(vName) || vName.trim().length() < 1) {
				Toast.makeText(CalendarBirthdayCreateActivity.this, "请输入姓名",
						Toast.LENGTH_SHORT).show();
				return;
			}
			mBirEvent = new EventEntity();
			mBirEvent.Birthday = 1;
			mBirEvent.Title = vName;
			mBirEvent.Path = mPath;
			mBirEvent.Round = mRemind;
			// The chosen day keeps its date but the time is forced to 10:00, so RemindTime always
			// ends in "10:00:00"; the same fields are mutated on mCalendar itself.
			mCalendar.set(Calendar.HOUR_OF_DAY, 10);
			mCalendar.set(Calendar.MINUTE, 0);

			String time = df.format(mCalendar.getTime());
			Date newD = new Date();
			String cT = df.format(newD);
			mBirEvent.CreateTime = cT;
			mBirEvent.ModifyTime = cT;
			// The lunar text from the date selector is stored only when the lunar option was
			// chosen; otherwise the lunar field is cleared and only the Gregorian RemindTime
			// applies.
			if (isLunar) {
				mBirEvent.LunarRemindTime = mLunarStr;
			} else {
				mBirEvent.LunarRemindTime = null;
			}
			mBirEvent.RemindTime = time;
			if (mIsOnlyMd) {
				mBirEvent.Isnoyear = 1;
			} else {
				mBirEvent.Isnoyear = 0;
			}
			// A positive return counts as success, which also sets the "is_select" preference to
			// true; zero or less only shows the failure toast.
			int isRet = mAp.InsertAgenda(mBirEvent);
			if (isRet > 0) {
				Toast.makeText(CalendarBirthdayCreateActivity.this, "新建成功！",
						Toast.LENGTH_SHORT).show();
				new PreferencesWrapper(this).setBooleanValueAndCommit(
						"is_select", true);
			} else {
				Toast.makeText(CalendarBirthdayCreateActivity.this, "新建失败！",
						Toast.LENGTH_SHORT).show();
			}

		} else {
			// Same flow as the birthday branch, but with the content field, the Jnr flag and its
			// own prompt when empty.
			String vName = mJContent.getText().toString().trim();
			if ("".equals(vName) || vName.trim().length() < 1) {
				Toast.makeText(CalendarBirthdayCreateActivity.this,
						"请输入纪念日内容", Toast.LENGTH_SHORT).show();
				return;
			}

			mJEvent = new EventEntity();
			mJEvent.Jnr = 1;
			mJEvent.Title = vName;
			mJEvent.Path = mPath;
			mJEvent.Round = mRemind;
			mCalendar.set(Calendar.HOUR_OF_DAY, 10);
			mCalendar.set(Calendar.MINUTE, 0);

			String time = df.format(mCalendar.getTime());
			Date newD = new Date();
			String cT = df.format(newD);
			mJEvent.CreateTime = cT;
			mJEvent.ModifyTime = cT;
			if (isLunar) {
				mJEvent.LunarRemindTime = mLunarStr;
			} else {
				mJEvent.LunarRemindTime = null;
			}
			mJEvent.RemindTime = time;
			if (mIsOnlyMd) {
				mJEvent.Isnoyear = 1;
			} else {
				mJEvent.Isnoyear = 0;
			}

			int isRet = mAp.InsertAgenda(mJEvent);
			if (isRet > 0) {
				Toast.makeText(CalendarBirthdayCreateActivity.this, "新建成功！",
						Toast.LENGTH_SHORT).show();
				new PreferencesWrapper(this).setBooleanValueAndCommit(
						"is_select", true);
			} else {
				Toast.makeText(CalendarBirthdayCreateActivity.this, "新建失败！",
						Toast.LENGTH_SHORT).show();
			}
		}
		// Reached after both a successful and a failed insert, so once validation passes the
		// caller always gets RESULT_OK and the screen closes.
		Intent vIn = new Intent();
		setResult(RESULT_OK, vIn);
		this.finish();
	}

	private void doPickPhotoAction() {

		// Wraps the activity in the light theme so the chooser dialog and its list items use that
		// style.
		final Context dialogContext = new ContextThemeWrapper(this,
				android.R.style.Theme_Light);
		String cancel = "返回";
		String[] choices = new String[2];
		choices[0] = getString(R.string.take_photo); // 拍照
		choices[1] = getString(R.string.pick_photo); // 从相册中选择
		final ListAdapter adapter = new ArrayAdapter<String>(dialogContext,
				android.R.layout.simple_list_item_1, choices);

		final AlertDialog.Builder builder = new AlertDialog.Builder(
				dialogContext);
		builder.setTitle("请选择");

		CalendarBirthdayCreateActivity activity = this;
		// Passing -1 leaves no item preselected; tapping an item dismisses the dialog before
		// acting on it.
		builder.setSingleChoiceItems(adapter, -1,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						switch (which) {
						case 0: {

							String status = Environment
									.getExternalStorageState();
							// The camera route is taken only when external storage is mounted;
							// otherwise a toast explains and nothing starts.
							if (status.equals(Environment.MEDIA_MOUNTED)) {
								cameraMethod();
							} else {
								Toast.makeText(activity,
										"没有内存卡，请检查内存卡是否正常！",
										Toast.LENGTH_LONG).show();
							}
							break;
						}
						case 1:
							doPickPhotoFromGallery();
							break;
						}
					}
				});
		builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// 点击" 返回"按钮
				dialog.dismiss();
			}
		});
		final AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Request codes that route each returning result to its case in onActivityResult.
	 */
	private static final int RESULT_CAPTURE_IMAGE = 8090;
	private static final int PHOTO_PICKED_WITH_DATA = 8091;
	private static final int GET_TIME = 8092;

	// 拍照获得图片
	private void cameraMethod() {
		// TakePhotoActivity is expected to return the saved photo's path in the "data" extra, read
		// under RESULT_CAPTURE_IMAGE.
		Intent vIn = new Intent(this, TakePhotoActivity.class);
		this.startActivityForResult(vIn, RESULT_CAPTURE_IMAGE);
	}

	protected void doPickPhotoFromGallery() {
		try {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			this.startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "未找到", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case RESULT_CAPTURE_IMAGE:
			// Cancelled results leave mPath and the preview unchanged.
			if (resultCode == RESULT_OK) {
				String photoPath = data.getStringExtra("data");

				// The returned path is used as is; the preview goes to the image view of the mode
				// active when the result arrives.
				mPath = photoPath;
				if (isBirthday) {
					Bitmap vBitmap = Utils.getBitmapFrom(mPath, 110, 110);
					mBirHeadImage.setImageBitmap(vBitmap);
				} else {
					Bitmap vBitmap = Utils.getBitmapFrom(mPath, 110, 110);
					mJImage.setImageBitmap(vBitmap);
				}
			}

			break;

		case PHOTO_PICKED_WITH_DATA:
			if (resultCode == RESULT_OK) {
				Uri vUri = data.getData();
				Bitmap photo = null;
				try {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.outHeight = 200;
					// First pass reads only the image dimensions into options; the stream is
					// consumed by it, so a second stream is opened for the real decode.
					options.inJustDecodeBounds = true;
					InputStream boundsIn = getContentResolver().openInputStream(vUri);
					try {
						BitmapFactory.decodeStream(boundsIn,
								new Rect(0, 0, 200, 200), options);
					} finally {
						boundsIn.close();
					}
					options.inJustDecodeBounds = false;
					// Computes roughly ceil(outHeight / 200): height 1000 gives 50 then 5; height
					// 1250 gives 62, raised to 72, then 7; height 150 gives 7, raised to 17, then
					// 1.
					int be = (int) (options.outHeight / 20);
					if (be % 10 != 0) {
						be += 10;
					}
					be = be / 10;
					// Guards heights under 20, which would give 0, by falling back to a sample
					// size of 1.
					if (be <= 0)
						be = 1;
					options.inSampleSize = be;

					InputStream photoIn = getContentResolver().openInputStream(vUri);
					try {
						photo = BitmapFactory.decodeStream(photoIn,
								new Rect(0, 0, 200, 200), options);
					} finally {
						photoIn.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

				if (photo != null) {
					FileOutputStream out = null;

					SimpleDateFormat vSdf = new SimpleDateFormat(
							"yyyyMMddHHmmss");
					Date vD = new Date();
					String num = vSdf.format(vD);
					// The file name is the current time to the second, so two picks within the
					// same second map to the same path.
					String path = FileUtil.getSavedImageDir() + num + ".jpg";

					try {
						out = new FileOutputStream(path);
						// The decoded bitmap is re-encoded as JPEG at quality 100 into the app's
						// saved-image folder.
						photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						// If the file cannot be created the method returns early, after the
						// finally block, leaving mPath and the preview unchanged.
						return;
					} finally {
						if (out != null) {
							try {
								out.flush();
								out.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}

					// mPath now points at the saved copy, not the picked content URI, so the event
					// stores a file path.
					mPath = path;

					if (isBirthday) {
						Bitmap vBitmap = Utils.getBitmapFrom(mPath, 110, 110);
						mBirHeadImage.setImageBitmap(vBitmap);
					} else {
						Bitmap vBitmap = Utils.getBitmapFrom(mPath, 110, 110);
						mJImage.setImageBitmap(vBitmap);
					}
				}
			}
			break;
		case GET_TIME:
			if (resultCode == RESULT_OK) {
				// The selector returns the chosen Calendar, the lunar and no-year choices, and a
				// ready-made lunar text; all four replace the values finishCreate will read.
				mCalendar = (Calendar) data.getExtras().getSerializable(
						"select_time");
				isLunar = data.getBooleanExtra("is_lunar", false);
				mIsOnlyMd = data.getExtras().getBoolean("no_year");
				mLunarStr = data.getExtras().getString("lunar");
				vLunar = new Lunar(mCalendar.getTime());
				int iYear = vLunar.getLunarYear();
				@SuppressWarnings("unused")
				String LunarStr = ""
						+ Utils.CHINESE_NUM[(int) (iYear / 1000)]
						+ Utils.CHINESE_NUM[(int) (iYear % 1000 / 100)]
						+ Utils.CHINESE_NUM[(int) (iYear % 100 / 10)]
						+ Utils.CHINESE_NUM[iYear % 10] + "年"
						+ vLunar.getLunarMonthString() + "月"
						+ vLunar.getLunarDayString();
				int vY = mCalendar.get(Calendar.YEAR);
				int vM = mCalendar.get(Calendar.MONTH) + 1;
				int vD = mCalendar.get(Calendar.DAY_OF_MONTH);
				// Lunar dates show the selector's lunar text as is; Gregorian dates are formatted
				// here from mCalendar, with or without the year.
				if (isLunar) {
					if (isBirthday) {
						mBirTime.setText(mLunarStr);
					} else {
						mJTime.setText(mLunarStr);
					}
				} else {
					if (mIsOnlyMd) {
						vTimeValue = vM + "月" + vD + "日           ";
					} else {
						vTimeValue = vY + "年" + vM + "月" + vD + "日         ";
					}
					if (isBirthday) {
						mBirTime.setText(vTimeValue);
					} else {
						mJTime.setText(vTimeValue);
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Kept as fields so the last date text and lunar text chosen survive between the selector
	 * reply and the submit.
	 */
	String vTimeValue = "";
	String mLunarStr = "";
	private View.OnClickListener myListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.id_submit_btn:
				finishCreate();
				break;
			// Closes without setting a result, so the caller sees a cancelled result and nothing
			// is saved.
			case R.id.id_reset_btn:
				finish();
				break;
			// Shows the birthday layout and styles this tab as selected with the skin background;
			// the other tab is made transparent and gray.
			case R.id.b_btn:
				mBirthdayLayout.setVisibility(View.VISIBLE);
				mJDayLayout.setVisibility(View.GONE);
				isBirthday = true;
				mBBtn.setBackgroundResource(mNode.switchBottomBg);
				mBBtn.setTextColor(getResources().getColor(R.color.white));
				mJBtn.setBackgroundColor(getResources().getColor(
						R.color.transparent));
				mJBtn.setTextColor(getResources()
						.getColor(R.color.main_gray));
				break;
			case R.id.j_btn:
				mBirthdayLayout.setVisibility(View.GONE);
				mJDayLayout.setVisibility(View.VISIBLE);
				isBirthday = false;
				mJBtn.setBackgroundResource(mNode.switchBottomBg);
				mJBtn.setTextColor(getResources().getColor(R.color.white));
				mBBtn.setBackgroundColor(getResources().getColor(
						R.color.transparent));
				mBBtn.setTextColor(getResources()
						.getColor(R.color.main_gray));
				break;
			case R.id.b_time_btn:
				Intent vIntent = new Intent(CalendarBirthdayCreateActivity.this,
						MonthDaySelect.class);
				Bundle vB = new Bundle();
				// Sends the current date, lunar flag and no-year flag so the selector opens on the
				// present choice.
				vB.putSerializable("calendar", mCalendar);
				vB.putBoolean("is_lunar", isLunar);
				vB.putBoolean("change", true);
				vB.putBoolean("is_no_year", mIsOnlyMd);
				vIntent.putExtras(vB);
				CalendarBirthdayCreateActivity.this.startActivityForResult(
						vIntent, GET_TIME);
				break;
			case R.id.j_time_btn:
				// Opens the same selector without any extras; its reply is handled by the same
				// GET_TIME case.
				Intent vIntent1 = new Intent(CalendarBirthdayCreateActivity.this,
						MonthDaySelect.class);
				CalendarBirthdayCreateActivity.this.startActivityForResult(
						vIntent1, GET_TIME);
				break;
			case R.id.b_image_btn:
			// Both image buttons share one chooser; the result lands in the view matching
			// isBirthday.
			case R.id.j_image_btn:
				doPickPhotoAction();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onRefreshSkin(SimpleSkin.SkinNode pNode) {
		mNode = pNode;
		// Applies the skin's top bar color and styles the tabs as if the birthday tab is selected.
		mTopRel.setBackgroundColor(pNode.topColor);
		mBBtn.setBackgroundResource(mNode.switchBottomBg);
		mBBtn.setTextColor(getResources().getColor(R.color.white));
		mJBtn.setBackgroundColor(getResources().getColor(
				R.color.transparent));
		mJBtn.setTextColor(getResources()
				.getColor(R.color.main_gray));

	}

}
