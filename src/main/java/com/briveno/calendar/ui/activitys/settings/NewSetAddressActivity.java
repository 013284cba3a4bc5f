/*
 * Collects a free-text address and returns it to the caller under "address" with RESULT_OK.
 * Pressing back finishes the screen without setting a result. The top bar follows skin changes.
 */
package com.briveno.calendar.ui.activitys.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.briveno.calendar.R;
import com.briveno.calendar.ui.activitys.BaseActivity;
import com.briveno.calendar.ui.skin.SimpleSkin;
import com.briveno.calendar.ui.skin.SimpleSkinInterface;

public class NewSetAddressActivity extends BaseActivity implements SimpleSkinInterface {

	//定义ui控件
	private RelativeLayout mTopLayout;
	private Button mBack;
	private Button mSure;
	private EditText mAddressValue;
	/**
	 * Holds the trimmed text read on the last press of the confirm button.
	 */
	private String mAddTxtValue;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_add_address);
		initView();
		setListener();
		SimpleSkin.getInstance().addListenerEx("NewSetAddressActivity", this);
	}

	
	private void initView(){
		mBack = (Button)__findViewById(R.id.id_back_btn); 
		mSure = (Button)__findViewById(R.id.id_sure_btn);
		mAddressValue = (EditText)__findViewById(R.id.add_value);
		mTopLayout = (RelativeLayout)__findViewById(R.id.id_top_bar);
	}
	
	private void setListener(){
		mBack.setOnClickListener(mListener);
		mSure.setOnClickListener(mListener);
	}
	
	private View.OnClickListener mListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent mIn ;
			// One listener serves both buttons and chooses its action by view id.
			switch(v.getId()){
			case R.id.id_back_btn:
				NewSetAddressActivity.this.finish();
				break;
			case R.id.id_sure_btn:
				mAddTxtValue = mAddressValue.getText().toString().trim();
				// The text is trimmed first, so input of only spaces, such as "   ", counts as
				// empty and shows the toast instead of returning a result.
				if(!"".equals(mAddTxtValue)){
					mIn = new Intent();
					mIn.putExtra("address", mAddTxtValue);
					// The result is set before finish so that the caller receives the address.
					setResult(RESULT_OK, mIn);
					NewSetAddressActivity.this.finish();
				}else{
					Toast.makeText(NewSetAddressActivity.this, "请您输入地址！", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onRefreshSkin(SimpleSkin.SkinNode pNode) {
		mTopLayout.setBackgroundColor(pNode.topColor);
	}
}
