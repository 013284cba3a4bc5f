/*
 * Provides the screen for entering a money record with income, expense, description, date and an
 * optional photo, or for editing one passed in the "money" extra. Bill summary rows are fetched on
 * a background thread and posted to mHandler, which fills mData on the main thread for
 * NotesAdapter. Tapping a row opens a detail screen, and its return schedules a delayed reload.
 * Date picking, camera and gallery results arrive in onActivityResult, which updates statCalendar
 * or mPath. Saving runs through finish(View), which validates the amounts, builds an EventEntity
 * and inserts it or modifies it through AllAgendaOp.
 */
package com.briveno.calendar.ui.activitys.billing;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.calendar.R;
import com.briveno.calendar.business.AllAgendaOp;
import com.briveno.calendar.entity.Bill;
import com.briveno.calendar.entity.EventEntity;
import com.briveno.calendar.ui.ViewUtil;
import com.briveno.calendar.ui.activitys.BaseActivity;
import com.briveno.calendar.ui.activitys.dobandary.MonthDaySelect;
import com.briveno.calendar.ui.skin.SimpleSkin;
import com.briveno.calendar.ui.skin.SimpleSkinInterface;
import com.briveno.calendar.utils.CommUtil;
import com.briveno.calendar.utils.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class NotesMoneyActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener,SimpleSkinInterface {

	/**
	 * Message code carrying the filtered List<Bill> from the loader thread to mHandler.
	 */
	private final static int MSG_DATA = 0X01;
	/**
	 * Request code for the summary detail screens; any result for it, whatever its resultCode,
	 * schedules a list reload.
	 */
	private final static int REQUEST_RERESH_DATA = 0X02;
	private LayoutInflater mInflater;
	private ListView mListView;
	/**
	 * Rows backing NotesAdapter; only mHandler replaces them, and it runs on the main thread.
	 */
	private List<Bill> mData = new ArrayList<Bill>();
	private NotesAdapter mAdapter;
	private Button mOkBtn;
	private EditText mInEdit, mOutEdit, mDescEdit;
	private InputMethodManager imm;
	/**
	 * Both db and mAllAgendaOp come from AllAgendaOp.getInstance with the same arguments; db
	 * serves the loader thread and mAllAgendaOp serves insert, modify and delete.
	 */
	private AllAgendaOp db = null;
	/**
	 * Pattern for CreateTime, ModifyTime and RemindTime; setValue reads the date back from the
	 * fixed offsets this pattern produces.
	 */
	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private AllAgendaOp mAllAgendaOp;
	private EventEntity mEntity;

	private ImageView mPhotoImg;
	private Button mPhotoDel;
	/**
	 * Path of the attached photo; an empty string means no photo, and PathType is set only when it
	 * is non-empty.
	 */
	private String mPath = "";
	private String mCameraPath = "";

	private Button mDelete, mModi;

	/**
	 * Set once the "money" extra is found; it makes saving modify instead of insert, hides the OK
	 * button and lets edits reveal mModi.
	 */
	private boolean isModify = false;

	private Button mSelTime;
	private RelativeLayout mTopRel;

	/**
	 * Day the record is saved under; it comes from the "calendar" extra, an edited record's
	 * CreateTime, or the date picker.
	 */
	Calendar statCalendar;

	private Button mFinish;
	
	private final static int PHOTO_PICKED_WITH_DATA = 3045;
	private static final int RESULT_CAPTURE_IMAGE = 3046;
	public static final String REFRESH_HOME_UI2 = "refresh_home_ui2";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notes_money_layout);
		imm =(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		mInflater = LayoutInflater.from(this);
		// Falls back to the current time when there are no extras or the "calendar" extra is
		// absent.
		Bundle vB = getIntent().getExtras();
		if (vB != null) {
			statCalendar = (Calendar) vB.getSerializable("calendar");
			if (statCalendar == null) {
				statCalendar = Calendar.getInstance();
			}
		} else {
			statCalendar = Calendar.getInstance();
		}
		mAllAgendaOp = AllAgendaOp.getInstance(null, this);
		if (db == null) {
			db = AllAgendaOp.getInstance(null, this);
		}
		mListView = (ListView) findViewById(R.id.notes_listview);
		mListView.setOnItemClickListener(this);
		mAdapter = new NotesAdapter();
		mListView.setAdapter(mAdapter);

		// Runs while mData is still empty; mHandler recomputes the height after each load.
		ViewUtil.setListViewHeightBasedOnChildren(mListView, true);
		initView();
		// The "money" check must follow initView because setValue writes into the views that
		// initView looks up.
		Intent vIntent = getIntent();
		if (vIntent != null) {
			if (vIntent.hasExtra("money")) {
				isModify = true;
				mEntity = (EventEntity) vIntent.getSerializableExtra("money");
				mOkBtn.setVisibility(View.GONE);
				setValue(mEntity);
			}
		}

		// In edit mode statCalendar already holds the record's day, so this shows that day;
		// otherwise it shows the passed or current date.
		setDate(statCalendar);

		// The summary list is loaded only when creating a record, not when editing one.
		if (!isModify) {
			getData();
		}

		Utils.addActivity(this);
		
		// Registers under the key "notesmoney" so onRefreshSkin can recolor the top bar.
		SimpleSkin.getInstance().addListenerEx("notesmoney", this);
	}

	private void initView() {
		mOkBtn = (Button) findViewById(R.id.notes_ok);
		mOkBtn.setOnClickListener(this);
		mInEdit = (EditText) this.findViewById(R.id.money_in_edit);
		mOutEdit = (EditText) this.findViewById(R.id.money_out_edit);
		mDescEdit = ((EditText) this.findViewById(R.id.money_desc_edit));
		mDescEdit.setOnKeyListener(onKeyListener);
		mSelTime = (Button) findViewById(R.id.money_time_btn);
		mSelTime.setOnClickListener(this);
		mPhotoImg = (ImageView) findViewById(R.id.money_photo_btn);
		mPhotoImg.setOnClickListener(this);
		mPhotoDel = (Button) findViewById(R.id.delete_image_show);
		mPhotoDel.setOnClickListener(this);

		mDelete = (Button) findViewById(R.id.id_delete_money);
		mDelete.setOnClickListener(this);

		mTopRel = (RelativeLayout) __findViewById(R.id.notes_money_top);
		mFinish = (Button) __findViewById(R.id.id_reset_btn);
		mFinish.setOnClickListener(this);
		mModi = (Button) findViewById(R.id.id_modi_money);
		mModi.setOnClickListener(this);
	}

	private void setValue(EventEntity pEvent) {
		mDelete.setVisibility(View.VISIBLE);
		// Each amount is formatted by CommUtil.SpanPrice from the double's string form.
		mInEdit.setText(CommUtil.SpanPrice(pEvent.InMoney + ""));
		mOutEdit.setText(CommUtil.SpanPrice(pEvent.OutMoney + ""));
		mDescEdit.setText(pEvent.MoneyDesc);
		// The watchers are attached after the fields are filled, so filling them does not reveal
		// mModi; only later user edits do.
		mInEdit.addTextChangedListener(TextWatcher);
		mOutEdit.addTextChangedListener(TextWatcher);
		mDescEdit.addTextChangedListener(TextWatcher);
		// CreateTime is cut at df's fixed positions, and only year, month and day are replaced.
		// For example, substring(5, 7) of "03" gives month index 2, because Calendar months start
		// at zero.
		String timeStr = pEvent.CreateTime;
		statCalendar.set(Calendar.YEAR,
				Integer.parseInt(timeStr.substring(0, 4)));
		statCalendar.set(Calendar.MONTH,
				Integer.parseInt(timeStr.substring(5, 7)) - 1);
		statCalendar.set(Calendar.DAY_OF_MONTH,
				Integer.parseInt(timeStr.substring(8, 10)));

		setDate(statCalendar);

		// A stored photo is decoded scaled to 75 by 55 dp and can be removed with mPhotoDel.
		if (pEvent.Path != null && !pEvent.Path.equals("")) {
			mPath = pEvent.Path;
			mPhotoDel.setVisibility(View.VISIBLE);
			mPhotoImg.setImageBitmap(Utils.getBitmapFrom(mPath,
					Utils.dip2px(this, 75), Utils.dip2px(this, 55)));
		}

	}
	
	private void setDate(Calendar pCalendar) {
		// Month is shown as 1 to 12, so one is added to Calendar's zero-based month.
		String vDateStr = pCalendar.get(Calendar.YEAR) + "年"
				+ (pCalendar.get(Calendar.MONTH) + 1) + "月"
				+ pCalendar.get(Calendar.DAY_OF_MONTH) + "日";

		mSelTime.setText(vDateStr);
	}

	private void getData() {
		// The query runs off the main thread; it uses the current clock day, not statCalendar.
		new Thread() {
			@Override
			public void run() {
				Calendar vCalendar = Calendar.getInstance();
				List<Bill> vBillDay = db.QueryAgendasOneDay(vCalendar.getTime());
				// A null result sends no message, so the list keeps its previous rows.
				if (vBillDay != null) {
					List<Bill> msgBill = new ArrayList<Bill>();
					for (int i = 0; i < vBillDay.size(); i++) {
						Bill vBill = vBillDay.get(i);
						// Rows with mFlag 3 are kept only if they have some income or expense;
						// rows with any other flag are always kept.
						if (vBill.mFlag == 3) {
							if (vBill.mInPrice > 0 || vBill.mOutPrice > 0) {
								msgBill.add(vBill);
							}
						} else {
							msgBill.add(vBill);
						}
					}
					// The result goes through mHandler because the adapter and ListView must be
					// touched on the main thread.
					Message msg = new Message();
					msg.obj = msgBill;
					msg.what = MSG_DATA;
					mHandler.sendMessage(msg);
				}

			}

		}.start();

	}

	/**
	 * One Intent is reused for every row click; each click sets its class, extras and flags again.
	 */
	Intent dayIntent = new Intent();

	/**
	 * Created during field initialization on the main thread, so it delivers there; it overrides
	 * dispatchMessage, so handleMessage is never reached.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void dispatchMessage(Message msg) {
			if (msg.what == MSG_DATA) {
				List<Bill> vBill = (List<Bill>) msg.obj;
				mData.clear();
				mData.addAll(vBill);
				mAdapter.notifyDataSetChanged();
				// 重新计算listView高度
				ViewUtil.setListViewHeightBasedOnChildren(mListView, true);
			}else if (msg.what == MSG_REFRESH_DATE) {
				// Delayed reload requested by onActivityResult after a detail screen returns.
				getData();
			}
		}
	};
	private static final int MSG_REFRESH_DATE = 3;

	@Override
	public void onItemClick(AdapterView<?> vview, View v, int position, long id) {
		String mTitle = mData.get(position).mTitle;
		double vMoneyIn = mData.get(position).mInPrice;
		double vMoneyOut = mData.get(position).mOutPrice;
		if (mTitle.equals("今天")) {
			dayIntent.setClass(this, NotesMoneyDeatilActivity.class);
			dayIntent.putExtra("moneyIn", vMoneyIn);
			dayIntent.putExtra("moneyOut", vMoneyOut);
			dayIntent.putExtra("date", mData.get(position).mDate);
			dayIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(dayIntent, REQUEST_RERESH_DATA);
		} else {
			dayIntent.setClass(this, NotesMoneyYearMonthActivity.class);
			dayIntent.putExtra("date", mData.get(position).mDate);
			dayIntent.putExtra("moneyIn", vMoneyIn);
			dayIntent.putExtra("moneyOut", vMoneyOut);
			dayIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Flag is chosen in the order week, month, year, so a title containing both 月 and 年
			// gets flag 2.
			if (mTitle.contains("周")) {
				dayIntent.putExtra("flag", 1);
			} else if (mTitle.contains("月")) {
				dayIntent.putExtra("flag", 2);
			} else if (mTitle.contains("年")) {
				dayIntent.putExtra("flag", 3);
			}
			startActivityForResult(dayIntent, REQUEST_RERESH_DATA);
		}
	}

	@Override
	public void onClick(View vview) {
		switch (vview.getId()) {
		case R.id.id_reset_btn:
			if (imm != null) {
				// The keyboard is hidden before closing so it does not stay open over the previous
				// screen.
				if (imm.isActive()) {
					// 如果开启
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
			finish();
			break;
		// The delete button is made visible by setValue in edit mode; confirming deletes mEntity
		// and closes the screen.
		case R.id.id_delete_money:
			new AlertDialog.Builder(this).setTitle("提示")
					.setMessage("是否删除记账？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mAllAgendaOp.deleteAgenda(mEntity,false);
							dialog.dismiss();
							finish();
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create().show();
			break;
		// OK and modify share finish(View), which picks insert or modify from isModify.
		case R.id.notes_ok:
			if (imm != null) {
				if (imm.isActive()) {
					// 如果开启
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
			finish(vview);
			break;
		case R.id.money_photo_btn:
			doPickPhotoAction();
			break;
		// Clearing mPath means the next save stores an empty Path and leaves PathType unset.
		case R.id.delete_image_show:
			mPhotoDel.setVisibility(View.GONE);
			mPhotoImg.setImageBitmap(null);
			mPath = "";
			if (isModify) {
				mModi.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.money_time_btn:
			// The picker receives the current statCalendar, and its reply is read under
			// "select_time" in onActivityResult.
			Intent vIntent = new Intent(NotesMoneyActivity.this,
					MonthDaySelect.class);

			Bundle vB = new Bundle();
			vB.putSerializable("calendar", statCalendar);
			vB.putInt("flag_m", -1);
			vB.putBoolean("change", false);
			vIntent.putExtras(vB);
			// Uses the literal 9031, the same value as REQUEST_GET_TIME, which is how
			// onActivityResult matches the reply.
			startActivityForResult(vIntent, 9031);

			break;
		case R.id.id_modi_money:
			if (imm != null) {
				if (imm.isActive()) {
					// 如果开启
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
			finish(vview);
			break;
		}

	}

	private void finish(View vview) {
		String vInMoney = mInEdit.getText().toString().trim();
		String vOutMoney = mOutEdit.getText().toString().trim();
		// A leading dot, such as ".5", is rejected, and both amount fields are cleared.
		if (vInMoney.startsWith(".") || vOutMoney.startsWith(".")) {
			Toast.makeText(NotesMoneyActivity.this, "请输入合法数字!",
					Toast.LENGTH_SHORT).show();
			mInEdit.setText("");
			mOutEdit.setText("");
		} else {
			float mIn = 0;
			float mOut = 0;
			// mIn and mOut serve only the both-zero check; the stored amounts are parsed again
			// below as doubles. Whole amounts are parsed as floats too, so digits beyond int range
			// do not overflow.
			if (!vInMoney.equals("")) {
				mIn = Float.valueOf(vInMoney);
			}
			if (!vOutMoney.equals("")) {
				mOut = Float.valueOf(vOutMoney);
			}
			// Both empty or both zero is rejected, for example "0" and "". The fields are still
			// cleared below, because the clearing sits outside this branch.
			if ((vInMoney.equals("") && vOutMoney.equals(""))
					|| (mIn == 0 && mOut == 0)) {
				Toast.makeText(NotesMoneyActivity.this, "收入与支出不能同时为空！",
						Toast.LENGTH_SHORT).show();
			} else {
				newEvent = new EventEntity();
				// An empty field is stored as 0.0, so only the filled side carries money.
				if ("".equals(mInEdit.getText().toString().trim())) {
					vInMoney = "0.0";
				}
				moneyIn = Double.valueOf(vInMoney);

				if ("".equals(mOutEdit.getText().toString().trim())) {
					vOutMoney = "0.0";
				}
				moneyOut = Double.valueOf(vOutMoney);
				newEvent.InMoney = moneyIn;
				newEvent.OutMoney = moneyOut;
				newEvent.MoneyDesc = mDescEdit.getText().toString();
				// Uses statCalendar's full time of day, which in edit mode keeps the hours from
				// the original statCalendar instance, not from the record.
				String time = df.format(statCalendar.getTime());
				newEvent.CreateTime = time;
				newEvent.ModifyTime = time;
				newEvent.RemindTime = time;
				newEvent.Path = mPath;
				newEvent.IsSync = 1;
				if (!mPath.equals("")) {
					newEvent.PathType = 1;
				}
				String tilMsg = null;
				// A new record gets BackId -1 and is inserted, and the summary list is then
				// reloaded to include it.
				if (!isModify) {
					newEvent.BackId = -1;
					mAllAgendaOp.InsertAgenda(newEvent);
					tilMsg = "已完成";
					getData();
				} else {
					// The original Id and BackId are copied so the existing stored record is
					// replaced rather than duplicated.
					newEvent.Id = mEntity.Id;
					newEvent.BackId = mEntity.BackId;
					mAllAgendaOp.modifyAgendaForOneDay(newEvent);
					tilMsg = "修改完成";
				}
				// The photo area returns to the placeholder after every successful save.
				mPhotoDel.setVisibility(View.GONE);
				mPhotoImg.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.notes_money_photo_bg));
				mPath = "";

				Toast.makeText(NotesMoneyActivity.this, tilMsg,
						Toast.LENGTH_SHORT).show();
				// After a modification the screen closes; finish() returns at once, so the
				// description and amount fields are still cleared.
				if (isModify) {
					finish();
				}
				mDescEdit.setText("");
			}
			// Local imm shadows the field and uses the clicked view's window token.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive())
				imm.hideSoftInputFromWindow(vview.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			mInEdit.setText("");
			mOutEdit.setText("");
		}
	}

	/**
	 * getView reuses the recycled row view but looks up its children again on every call.
	 */
	private class NotesAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mData != null ? mData.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			if (position < 0 || position >= mData.size())
				return null;
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			NotesItem vItem;
			if (view == null) {
				view = mInflater.inflate(R.layout.notes_list_item, null);
			}
			vItem = new NotesItem();
			vItem.mICon = (ImageView) view.findViewById(R.id.id_date_icon);
			vItem.mTimeTxt = (TextView) view.findViewById(R.id.id_date_type);
			vItem.mDateTxt = (TextView) view.findViewById(R.id.id_date_txt);
			vItem.mMoneyInTxt = (TextView) view
					.findViewById(R.id.id_moeny_in_txt);
			vItem.mMoneyOutTxt = (TextView) view
					.findViewById(R.id.id_moeny_out_txt);
			vItem.mItemBg = (LinearLayout) view.findViewById(R.id.moeny_item_bg);
			view.setTag(vItem);
			if (vItem == null) {
				vItem = (NotesItem) view.getTag();
			}
			if (mData != null) {
				Bill vBill = mData.get(position);
				// Rows alternate backgrounds by index parity; index 0 gets the odd drawable.
				if (position % 2 == 0) {
					vItem.mItemBg.setBackgroundResource(R.drawable.moeny_list_item_odd_bg);
				} else {
					vItem.mItemBg.setBackgroundResource(R.drawable.moeny_list_item_even_bg);
				}
				// Flags 0 to 3 pick the today, week, month or year icon; any other value leaves a
				// recycled view's previous icon.
				if (vBill.mFlag == 0) {
					vItem.mICon.setBackgroundResource(R.drawable.today_img);
				} else if (vBill.mFlag == 1) {
					vItem.mICon.setBackgroundResource(R.drawable.week_img);
				} else if (vBill.mFlag == 2) {
					vItem.mICon.setBackgroundResource(R.drawable.month_img);
				} else if (vBill.mFlag == 3) {
					vItem.mICon.setBackgroundResource(R.drawable.year_img);
				}

				vItem.mTimeTxt.setText(vBill.mTitle);
				vItem.mDateTxt.setText(vBill.mDate);
				// Amounts are shown after a yuan sign using the same SpanPrice formatting as the
				// edit fields.
				vItem.mMoneyInTxt.setText("￥" + CommUtil.SpanPrice(vBill.mInPrice + ""));
				vItem.mMoneyOutTxt
						.setText("￥" + CommUtil.SpanPrice(vBill.mOutPrice + ""));
			}
			return view;
		}

	}

	private class NotesItem {
		ImageView mICon;
		TextView mTimeTxt, mDateTxt;
		TextView mMoneyInTxt, mMoneyOutTxt;
		LinearLayout mItemBg;
	}

	/**
	 * newEvent, moneyIn and moneyOut are written by finish(View) on each accepted save.
	 */
	private EventEntity newEvent;

	private double moneyIn;
	private double moneyOut;

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Attached only in setValue, so mModi appears only after the user changes an edited record.
	 */
	private TextWatcher TextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (isModify) {
				mModi.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private View.OnKeyListener onKeyListener=new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// On key code 66 the keyboard is hidden; returning false lets the field still handle
			// the key.
			if(keyCode ==66){
				InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				if(imm.isActive()){
					imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
				}
			}
			return false;
		}
	};

	private static final int REQUEST_GET_TIME = 9031;

	/**
	 * Offers camera (index 0) or gallery (index 1); the camera choice needs mounted external
	 * storage, and otherwise a toast is shown.
	 */
	private void doPickPhotoAction() {
		// Wraps the activity in a light theme so the choice list uses that style.
		Context dialogContext = new ContextThemeWrapper(this,android.R.style.Theme_Light);
		String cancel = "返回";
		String[] choices = new String[2];
		choices[0] = getString(R.string.take_photo);
		choices[1] = getString(R.string.pick_photo);
		ListAdapter adapter = new ArrayAdapter<String>(dialogContext,android.R.layout.simple_list_item_1, choices);
		final AlertDialog.Builder builder = new AlertDialog.Builder(
				dialogContext);
		builder.setTitle("请选择");
		NotesMoneyActivity activity = this;
		builder.setSingleChoiceItems(adapter, -1,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
						case 0: {
							if (Environment.getExternalStorageState().equals(
									Environment.MEDIA_MOUNTED)) {
								cameraMethod();
							} else {
								Toast.makeText((Context) activity,
										"没有内存卡，请检查内存卡是否正常！", Toast.LENGTH_LONG)
										.show();
							}

							break;
						}
						case 1:
							doPickPhotoFromGallery();
							break;
						default:
							break;
						}
					}
				});
		builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * mCameraPath is set before the camera starts, because the result handler loads the image from
	 * this path. It becomes mPath only when capture succeeds, so a cancel keeps the current photo.
	 */
	private void cameraMethod() {
		mCameraPath = Utils.takePicPath(NotesMoneyActivity.this);
		Intent vIn = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT the camera writes to mCameraPath, so onActivityResult does not read
		// the returned Intent.
		vIn.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCameraPath)));
		vIn.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		startActivityForResult(vIn, RESULT_CAPTURE_IMAGE);
	}

	/**
	 * Catches ActivityNotFoundException, which is thrown when no app can handle the image pick.
	 */
	protected void doPickPhotoFromGallery() {
		try {
			final Intent intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (final ActivityNotFoundException e) {
			Toast.makeText(NotesMoneyActivity.this, "未找到", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case REQUEST_RERESH_DATA:
			// Reloads after 300 ms whatever the result code, so totals changed on the detail
			// screen are picked up.
			mHandler.sendEmptyMessageDelayed(MSG_REFRESH_DATE,300);
			break;
		case PHOTO_PICKED_WITH_DATA: {
			if (resultCode == RESULT_OK) {
				// The gallery Uri is turned into a file path, because Utils.getBitmapFrom loads
				// from a path.
				Uri vUri = data.getData();
				mPath = Utils.getAbsoluteImagePath(vUri,
						NotesMoneyActivity.this);
				mPhotoImg.setImageBitmap(Utils.getBitmapFrom(mPath,
						Utils.dip2px(this, 75), Utils.dip2px(this, 55)));
				mPhotoDel.setVisibility(View.VISIBLE);
				if (isModify)
					mModi.setVisibility(View.VISIBLE);

			}
			break;
		}
		case RESULT_CAPTURE_IMAGE: {
			if (resultCode == RESULT_OK) {
				mPath = mCameraPath;
				mPhotoImg.setImageBitmap(Utils.getBitmapFrom(mPath,
						Utils.dip2px(this, 75), Utils.dip2px(this, 55)));
				mPhotoDel.setVisibility(View.VISIBLE);
				if (isModify)
					mModi.setVisibility(View.VISIBLE);
			}
			break;
		}
		case REQUEST_GET_TIME: {
			// Only an OK result with extras replaces statCalendar; a cancel keeps the current day.
			if (resultCode == RESULT_OK) {
				Bundle vB = data.getExtras();
				if (vB != null) {
					statCalendar = (Calendar) vB.getSerializable("select_time");
					setDate(statCalendar);
					if (isModify)
						mModi.setVisibility(View.VISIBLE);
				}
			}
			break;
		}
		}
	}
	
	@Override
	public void onRefreshSkin(SimpleSkin.SkinNode pNode) {
		// Only the top bar follows the skin's topColor.
		mTopRel.setBackgroundColor(pNode.topColor);
	}
}
