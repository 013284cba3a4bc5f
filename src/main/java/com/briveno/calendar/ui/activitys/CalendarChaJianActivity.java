/*
 * Shows two on/off buttons, each backed by a boolean preference, "plugin_money" and "plugin_syll",
 * both defaulting to true. onCreate loads both flags before building the views, so each button's
 * first background matches the stored state. A shared click listener flips a flag, swaps the
 * button background, commits the new value, copies it into a static flag on CMPluginManager and
 * calls Utils.senUpdateUi2. The activity also registers with SimpleSkin so that skin changes
 * recolor its top bar.
 */
package com.briveno.calendar.ui.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.briveno.calendar.R;
import com.briveno.calendar.plugin.CMPluginManager;
import com.briveno.calendar.ui.skin.SimpleSkin;
import com.briveno.calendar.ui.skin.SimpleSkinInterface;
import com.briveno.calendar.utils.PreferencesWrapper;
import com.briveno.calendar.utils.Utils;

public class CalendarChaJianActivity extends Activity implements SimpleSkinInterface{

    private Button mMoneyBtn;
    private Button mSyllBtn;

    /**
     * These initial values of true only last until initData overwrites them from preferences,
     * whose own default is also true.
     */
    private boolean mIsMoney = true;
    private boolean mIsSyll = true;

    private RelativeLayout mTopRel;

    PreferencesWrapper mPrefer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar_chajian);
        // initData must run before initView, because initView chooses each button's background
        // from mIsMoney and mIsSyll. setChick must come after initView, since it needs the buttons
        // already found.
        initData();
        initView();
        setChick();

        // Registered under the key "chajian". onRefreshSkin relies on mTopRel, which initView has
        // already assigned by this point.
        SimpleSkin.getInstance().addListenerEx("chajian",this);

    }

    private void initData(){
        mPrefer = new PreferencesWrapper(this);
        mIsMoney = mPrefer.getBooleanValue("plugin_money",true);
        mIsSyll = mPrefer.getBooleanValue("plugin_syll",true);
    }

    private void initView(){
        mMoneyBtn = (Button) findViewById(R.id.chajian_jz_on_off);
        mSyllBtn = (Button) findViewById(R.id.chajian_kc_on_off);

        if (mIsMoney){
            mMoneyBtn.setBackgroundResource(R.drawable.chajian_on);
        }else{
            mMoneyBtn.setBackgroundResource(R.drawable.chajian_off);
        }

        if (mIsSyll){
            mSyllBtn.setBackgroundResource(R.drawable.chajian_on);
        }else{
            mSyllBtn.setBackgroundResource(R.drawable.chajian_off);
        }

        mTopRel = (RelativeLayout) findViewById(R.id.id_top_bar);
    }

    private void setChick(){
        mMoneyBtn.setOnClickListener(mListener);
        mSyllBtn.setOnClickListener(mListener);
    }

    /**
     * One listener serves both buttons and switches on the view id. Any other id falls to default
     * and does nothing.
     */
    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.chajian_jz_on_off:
                    // Toggle step: true becomes false with the off background, and false becomes
                    // true with the on background. Either way the new value is committed straight
                    // away.
                    if (mIsMoney){
                        mIsMoney = false;
                        mMoneyBtn.setBackgroundResource(R.drawable.chajian_off);

                        mPrefer.setBooleanValueAndCommit("plugin_money",mIsMoney);

                    }else{
                        mIsMoney = true;
                        mMoneyBtn.setBackgroundResource(R.drawable.chajian_on);
                        mPrefer.setBooleanValueAndCommit("plugin_money",mIsMoney);
                    }

                    // The static flag is set only after the preference commit, so the stored and
                    // in-memory values match before Utils.senUpdateUi2 runs.
                    CMPluginManager.JiZhangEnabled = mIsMoney;

                    Utils.senUpdateUi2();

                    break;

                case R.id.chajian_kc_on_off:
                    if (mIsSyll){
                        mIsSyll = false;
                        mSyllBtn.setBackgroundResource(R.drawable.chajian_off);

                        mPrefer.setBooleanValueAndCommit("plugin_syll",mIsSyll);

                    }else{
                        mIsSyll = true;
                        mSyllBtn.setBackgroundResource(R.drawable.chajian_on);
                        mPrefer.setBooleanValueAndCommit("plugin_syll", mIsSyll);
                    }

                    // This is the same commit, static update and refresh sequence as the first
                    // button, but it writes CMPluginManager.KeChengEnabled.
                    CMPluginManager.KeChengEnabled = mIsSyll;

                    Utils.senUpdateUi2();

                    break;

                default:
                    break;
            }


        }
    };


    @Override
    public void onRefreshSkin(SimpleSkin.SkinNode pNode) {
        // Applies the skin node's topColor to the top bar found in initView.
        mTopRel.setBackgroundColor(pNode.topColor);
    }
}
