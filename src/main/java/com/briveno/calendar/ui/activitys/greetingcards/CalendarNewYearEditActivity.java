/*
 * Edits the greeting text, recipient and sender for a card, then returns them to the caller as the
 * "heci", "to_p" and "from_p" extras. Canned greetings can be picked from
 * CalendarNewYearHeCiListsActivity; the chosen text comes back through onActivityResult and a
 * Handler message into refreshData. A checkbox hides the recipient and sender row, and confirming
 * while it is checked returns both as empty. The sender is saved in preferences under "from" and
 * prefills the field when none is passed in. A counter tracks the greeting length against 99, and
 * confirming is allowed only at 99 or less.
 */
package com.briveno.calendar.ui.activitys.greetingcards;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.calendar.R;
import com.briveno.calendar.ui.activitys.BaseActivity;
import com.briveno.calendar.ui.skin.SimpleSkin;
import com.briveno.calendar.ui.skin.SimpleSkinInterface;
import com.briveno.calendar.utils.LoggUtils;
import com.briveno.calendar.utils.PreferencesWrapper;
import com.briveno.calendar.utils.Utils;

/**
 * 编辑贺词
 */
public class CalendarNewYearEditActivity extends BaseActivity implements
		SimpleSkinInterface
{
	private RelativeLayout mTopBar;
	private RelativeLayout mPersonLayout;
	private RelativeLayout mBottomBar;
	private EditText mHeciValue;
	private EditText mToPerson;
	private EditText mFromPerson;
	private Button mToHeciList;
	private LinearLayout mSure;
	private LinearLayout mCansle;
	/**
	 * isNoPerso mirrors this checkbox and decides at confirm time whether the name fields are
	 * cleared.
	 */
	private CheckBox isNoChecked;
	private boolean isNoPerso = false;
	private TextView mPser, mInputPrompt;

	/**
	 * Request code for the greeting list, reused as the message code in mHandler.
	 */
	private static final int HECI_CHOSE = 1401160;
	String heciTxt, toTxt = "", fromTxt = "";
	/**
	 * Greeting length shown as "n/99". refreshData sets it from the untrimmed text and the watcher
	 * from the trimmed text; it gates the confirm button.
	 */
	private int quantity;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_new_year_heci_edit);
		initView();
		initData();
		setListener();
		// The watcher is added after initData, so the initial text set by refreshData is counted
		// there untrimmed and not by the watcher.
		setValueChange();
		SimpleSkin.getInstance().addListenerEx("newYearEdit", this);
		Utils.activitys.add(this);
	}

	private void initData()
	{
		Intent intent = getIntent();
		heciTxt = intent.getStringExtra("heci");
		// The "add greeting" prompt is treated as no greeting, leaving the editor empty.
		if ("点击添加新年祝福！".equals(heciTxt))
		{
			heciTxt = "";
		}
		LoggUtils.info("贺词------》》》》"+heciTxt);
		toTxt = intent.getStringExtra("to_p");
		fromTxt = intent.getStringExtra("from_p");
		mToPerson.setText(toTxt);
		mFromPerson.setText(fromTxt);
		// refreshData calls length() on its argument, so the greeting must be non-null here.
		refreshData(heciTxt);
		
		// With no sender passed in, the last saved sender is shown instead.
		if (fromTxt == null || "".equals(fromTxt))
		{
			String fromp = new PreferencesWrapper(this).getStringValue(
					"from", "");
			LoggUtils.info("落款----->"+fromp);
			mFromPerson.setText(fromp);
		}
		// If either name field has text, the row is shown and the box unchecked; otherwise the row
		// stays invisible as set in initView.
		if (!"".equals(mToPerson.getText().toString()) || !"".equals(mFromPerson.getText().toString()))
		{
			isNoChecked.setChecked(false);
			mPersonLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Puts the text in the editor, updates the counter and places the cursor at the end; for
	 * example, a 4-character greeting shows "4/99" with the cursor after the fourth character.
	 */
	private void refreshData(String data)
	{
		mHeciValue.setText(data);
		quantity = data.length();
		mInputPrompt.setText(quantity + "/99");
		mHeciValue.setSelection(quantity);
	}

	private void initView()
	{
		mTopBar = (RelativeLayout) __findViewById(R.id.id_top_bar);
		mBottomBar = (RelativeLayout) __findViewById(R.id.id_bottom_bar);
		mToHeciList = (Button) __findViewById(R.id.text_chose);
		mHeciValue = (EditText) __findViewById(R.id.heci_content_edit);
		mToPerson = (EditText) __findViewById(R.id.to_value);
		mFromPerson = (EditText) __findViewById(R.id.from_value);
		mSure = (LinearLayout) __findViewById(R.id.next);
		mPersonLayout = (RelativeLayout) __findViewById(R.id.person_layout);
		mPersonLayout.setVisibility(View.INVISIBLE);
		mPser = (TextView) __findViewById(R.id.txtssss);
		mCansle = (LinearLayout) __findViewById(R.id.last);
		isNoChecked = (CheckBox) __findViewById(R.id.check_box_event);
		mInputPrompt = (TextView) __findViewById(R.id.input_prompt);
		isNoChecked
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
				{
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked)
					{
						// Checking clears only the fields toTxt and fromTxt; the EditTexts keep
						// their text until confirm, when isNoPerso empties them.
						if (isChecked)
						{
							toTxt = "";
							fromTxt = "";
							mPersonLayout.setVisibility(View.INVISIBLE);
							isNoPerso = true;
						}
						else
						{
							mPersonLayout.setVisibility(View.VISIBLE);
							isNoPerso = false;
						}
					}
				});
	}

	private void setValueChange()
	{
		mHeciValue.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
				// Leading and trailing spaces are not counted. The toast appears on every change
				// while the length is 99 or more, but input is not blocked here.
				quantity = mHeciValue.getText().toString().trim().length();
				mInputPrompt.setText(quantity + "/99");
				if (quantity >= 99)
				{
					Toast.makeText(CalendarNewYearEditActivity.this,
							"千言万语太长, 请将真情浓缩在99个字内!", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
	}

	private void setListener()
	{
		mToHeciList.setOnClickListener(myListener);
		mSure.setOnClickListener(myListener);
		mCansle.setOnClickListener(myListener);
	}

	View.OnClickListener myListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.text_chose:
				Intent intent = new Intent(CalendarNewYearEditActivity.this,
						CalendarNewYearHeCiListsActivity.class);
				startActivityForResult(intent, HECI_CHOSE);
				overridePendingTransition(R.anim.push_bottom_up,
						R.anim.push_bottom_down);
				break;
			case R.id.next:
				// With 100 or more characters, tapping confirm does nothing.
				if (quantity <= 99)
				{
					Intent intent1 = new Intent();
					heciTxt = mHeciValue.getText().toString();
					intent1.putExtra("heci", heciTxt);
					if (isNoPerso)
					{
						mToPerson.setText("");
						mFromPerson.setText("");
					}
					toTxt = mToPerson.getText().toString();
					fromTxt = mFromPerson.getText().toString();
					PreferencesWrapper pw = new PreferencesWrapper(
							CalendarNewYearEditActivity.this);
					// Saves the sender so the next visit can prefill it, including an empty value
					// when names were turned off.
					pw.setStringValueAndCommit("from", fromTxt);
					LoggUtils.info("之前字符------>"+toTxt);
					intent1.putExtra("to_p", toTxt);
					intent1.putExtra("from_p", fromTxt);
					setResult(RESULT_OK, intent1);
					finish();
				}
				break;
			// Cancel saves the fromTxt field, not the edited text, and returns RESULT_OK with no
			// data, so the caller keeps its own values.
			case R.id.last:
				PreferencesWrapper pw1 = new PreferencesWrapper(
						CalendarNewYearEditActivity.this);
				pw1.setStringValueAndCommit("from", fromTxt);
				setResult(RESULT_OK);
				finish();
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only the list's RESULT_OK is handled; its chosen greeting goes to mHandler as the
		// message object.
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
			case HECI_CHOSE:
				overridePendingTransition(R.anim.push_top_in,
						R.anim.push_top_out);
				if (data != null)
				{
					String heci = data.getStringExtra("heci");
					Message msg = new Message();
					msg.what = HECI_CHOSE;
					msg.obj = heci;
					mHandler.sendMessage(msg);
				}
				break;
			}
		}
	}

	/**
	 * Replaces the whole editor text with the chosen greeting and recounts its length.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void dispatchMessage(Message msg)
		{
			switch (msg.what)
			{
			case HECI_CHOSE:
				String heci = (String) msg.obj;
				refreshData(heci);
				break;
			}
		}
	};

	@Override
	public void onRefreshSkin(SimpleSkin.SkinNode pNode)
	{
		// Both bars take the skin's top colour.
		mTopBar.setBackgroundColor(pNode.topColor);
		mBottomBar.setBackgroundColor(pNode.topColor);
	}

	@Override
	protected void onDestroy()
	{
		// Removes this activity from the Utils.activitys list it joined in onCreate.
		Utils.activitys.remove(this);
		super.onDestroy();
	}
}
