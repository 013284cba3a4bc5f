/*
 * Runs a countdown stored under "__grade_score_count_" that opens this prompt screen, and records
 * the user's answer in the same counter. checkGradePannel starts from 5 when the counter is unset,
 * decrements it on each call, and launches the activity when it reaches 0. A value of -1 switches
 * the countdown off. Each of the three buttons writes a new counter value and then closes the
 * screen.
 */
package com.briveno.calendar.ui.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.briveno.calendar.R;
import com.briveno.calendar.utils.CommUtil;
import com.briveno.calendar.utils.PreferencesWrapper;

public class CalendarGradeActivity extends BaseActivity implements View.OnClickListener {
    private PreferencesWrapper mPw = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.calendar_grade);
        mPw = new PreferencesWrapper(this);
        findViewById(R.id.id_grade_go).setOnClickListener(this);
        findViewById(R.id.id_grade_lateron).setOnClickListener(this);
        findViewById(R.id.id_grade_leave).setOnClickListener(this);
    }

    public static void checkGradePannel(Context pCtx){
        PreferencesWrapper vPw = new PreferencesWrapper(pCtx);
        // Example: when the counter is unset it reads as 5, and the first call stores 4. The fifth
        // call stores 0 and starts the activity. A stored -1 skips both the decrement and the
        // launch.
        int count = vPw.getIntValue("__grade_score_count_", 5);
        if(count!=-1){
            count--;
            vPw.setIntValueAndCommit("__grade_score_count_", count);
            // If the screen is closed without pressing any button, the counter stays at 0. The
            // next call then stores -1, which ends the countdown.
            if(count==0){
                pCtx.startActivity(new Intent(pCtx, CalendarGradeActivity.class));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.id_grade_go: {
                // -1 is written first. If CommUtil.openOtherMarket returns false, the counter goes
                // back to 5, so the prompt appears again after five more calls.
                mPw.setIntValueAndCommit("__grade_score_count_", -1);
                if(!CommUtil.openOtherMarket(this)){
                    mPw.setIntValueAndCommit("__grade_score_count_", 5);
                }
                break;
            }
            case R.id.id_grade_lateron: {
                mPw.setIntValueAndCommit("__grade_score_count_", 5);
                break;
            }
            case R.id.id_grade_leave: {
                // Writing -1 stops checkGradePannel from ever decrementing the counter or
                // launching this screen again.
                mPw.setIntValueAndCommit("__grade_score_count_", -1);
                break;
            }
        }
        // Each button finishes the activity after its counter write.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPw = null;
    }
}
