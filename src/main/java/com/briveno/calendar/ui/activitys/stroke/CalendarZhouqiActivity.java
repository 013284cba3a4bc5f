/*
 * Lets the user pick a repeat period from five check boxes that act as a single-choice group,
 * holding the choice as 0, 1, 7, 30 or 365 in mZhouqi. The caller's current value arrives as
 * "check_id" and is mirrored onto the boxes. The confirm button returns it as "check_values" with
 * RESULT_OK. Cancel only finishes, leaving the result at the default RESULT_CANCELED. The check
 * listener keeps one box ticked, so after any tap the returned value matches the ticked box.
 */
package com.briveno.calendar.ui.activitys.stroke;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.briveno.calendar.R;

public class CalendarZhouqiActivity extends Activity {

    private CheckBox mNone;
    private CheckBox mOneDay;
    private CheckBox mOneWeek;
    private CheckBox mOneMonth;
    private CheckBox mOneYear;
    private Button mSure;
    private Button mCalse;
    /**
     * Selected period value, kept in step with the ticked box by mListener and sent back on
     * confirm.
     */
    private int mZhouqi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.calendar_zhouqi_layout);
        // setView runs before setChickListener, so its setChecked calls set the initial state
        // without firing mListener and rewriting mZhouqi.
        initView();
        initData();
        setView();
        setChickListener();

    }

    private void initView() {
        mNone = (CheckBox) findViewById(R.id.check_zhouqi_no);
        mOneDay = (CheckBox) findViewById(R.id.check_zhouqi_day);
        mOneWeek = (CheckBox) findViewById(R.id.check_zhouqi_week);
        mOneMonth = (CheckBox) findViewById(R.id.check_zhouqi_month);
        mOneYear = (CheckBox) findViewById(R.id.check_zhouqi_year);
        mSure = (Button) findViewById(R.id.sure_btn);
        mCalse = (Button) findViewById(R.id.calse_btn);
    }

    private void initData() {
        final Intent vIntent = getIntent();
        Bundle vB = vIntent.getExtras();
        if (vB != null) {
            // getInt returns 0 when "check_id" is absent, which selects the none box.
            mZhouqi = vB.getInt("check_id");
        } else {
            mZhouqi = 0;
        }
    }

    private void setView() {
        // Each known value ticks its own box and clears the rest. Any other value changes no box
        // and stays in mZhouqi, so confirm would return it unchanged.
        switch (mZhouqi) {
            case 0:
                mNone.setChecked(true);
                mOneDay.setChecked(false);
                mOneWeek.setChecked(false);
                mOneMonth.setChecked(false);
                mOneYear.setChecked(false);
                break;
            case 1:
                mNone.setChecked(false);
                mOneDay.setChecked(true);
                mOneWeek.setChecked(false);
                mOneMonth.setChecked(false);
                mOneYear.setChecked(false);
                break;
            case 7:
                mNone.setChecked(false);
                mOneDay.setChecked(false);
                mOneWeek.setChecked(true);
                mOneMonth.setChecked(false);
                mOneYear.setChecked(false);
                break;
            case 30:
                mNone.setChecked(false);
                mOneDay.setChecked(false);
                mOneWeek.setChecked(false);
                mOneMonth.setChecked(true);
                mOneYear.setChecked(false);
                break;
            case 365:
                mNone.setChecked(false);
                mOneDay.setChecked(false);
                mOneWeek.setChecked(false);
                mOneMonth.setChecked(false);
                mOneYear.setChecked(true);
                break;
            default:
                break;
        }
    }

    private void setChickListener() {
        mSure.setOnClickListener(mChicker);
        mCalse.setOnClickListener(mChicker);
        mNone.setOnCheckedChangeListener(mListener);
        mOneDay.setOnCheckedChangeListener(mListener);
        mOneWeek.setOnCheckedChangeListener(mListener);
        mOneMonth.setOnCheckedChangeListener(mListener);
        mOneYear.setOnCheckedChangeListener(mListener);
    }

    /**
     * Confirm returns mZhouqi under "check_values"; cancel finishes without setting a result.
     */
    private View.OnClickListener mChicker = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.sure_btn:
                    Intent vIntent = new Intent();
                    Bundle vB = new Bundle();
                    vB.putInt("check_values", mZhouqi);
                    vIntent.putExtras(vB);
                    setResult(RESULT_OK, vIntent);
                    finish();
                    break;
                case R.id.calse_btn:
                    finish();
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Ticking a box clears the other four and stores its value. Each cleared box re-enters this
     * listener with isChecked false, sees a box still ticked and does nothing. Unticking the only
     * ticked box leaves none ticked, so checked() is true and the box is ticked again. Example:
     * with week ticked, unticking week re-ticks it and mZhouqi stays 7, while ticking month clears
     * week and sets 30.
     */
    private CompoundButton.OnCheckedChangeListener mListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.check_zhouqi_no:

                    if (isChecked) {
                        mOneDay.setChecked(false);
                        mOneWeek.setChecked(false);
                        mOneMonth.setChecked(false);
                        mOneYear.setChecked(false);
                        mZhouqi = 0;
                    }
                    if (checked()) {
                        mNone.setChecked(true);
                        mZhouqi = 0;
                    }
                    break;
                case R.id.check_zhouqi_day:
                    if (isChecked) {
                        mNone.setChecked(false);
                        mOneWeek.setChecked(false);
                        mOneMonth.setChecked(false);
                        mOneYear.setChecked(false);
                        mZhouqi = 1;
                    }
                    if (checked()) {
                        mOneDay.setChecked(true);
                        mZhouqi = 1;
                    }
                    break;
                case R.id.check_zhouqi_week:
                    if (isChecked) {
                        mOneDay.setChecked(false);
                        mNone.setChecked(false);
                        mOneMonth.setChecked(false);
                        mOneYear.setChecked(false);
                        mZhouqi = 7;
                    }
                    if (checked()) {
                        mOneWeek.setChecked(true);
                        mZhouqi = 7;
                    }
                    break;
                case R.id.check_zhouqi_month:
                    if (isChecked) {
                        mOneDay.setChecked(false);
                        mNone.setChecked(false);
                        mOneWeek.setChecked(false);
                        mOneYear.setChecked(false);
                        mZhouqi = 30;
                    }
                    if (checked()) {
                        mOneMonth.setChecked(true);
                        mZhouqi = 30;
                    }
                    break;
                case R.id.check_zhouqi_year:
                    if (isChecked) {
                        mOneDay.setChecked(false);
                        mNone.setChecked(false);
                        mOneMonth.setChecked(false);
                        mOneWeek.setChecked(false);
                        mZhouqi = 365;
                    }
                    if (checked()) {
                        mOneYear.setChecked(true);
                        mZhouqi = 365;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * True only when none of the five boxes is ticked; mListener uses it to undo the last untick.
     */
    private boolean checked() {
        boolean isCheck = false;
        if (!mNone.isChecked() && !mOneDay.isChecked()
                && !mOneWeek.isChecked() && !mOneMonth.isChecked()
                && !mOneYear.isChecked()) {
            isCheck = true;
        }
        return isCheck;
    }

}
