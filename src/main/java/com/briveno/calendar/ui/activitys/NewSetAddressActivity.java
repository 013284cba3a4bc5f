/*
 * Lets the user type an address and returns it to the caller. The confirm button sends the trimmed
 * text under "address" with RESULT_OK and closes the screen. If the text is empty, it shows a
 * toast and stays open. The back button closes without a result, and skin refreshes recolour the
 * top bar.
 */
package com.briveno.calendar.UI.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.briveno.calendar.R;
import com.briveno.calendar.skin.SimpleSkin;
import com.briveno.calendar.skin.SimpleSkinInterface;

public class NewSetAddressActivity extends BaseActivity implements SimpleSkinInterface{
	
	private Button mBack;
	
	private Button mSure;
	
	private EditText mAddressValue;
	
	private String mAddTxtValue;
	
	private RelativeLayout mTopLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_add_address);
		initView();
		setListener();
		SimpleSkin.getInstance().addListenerEx(
				this.getClass().getSimpleName(), this);
	}
	
	private void initView() {
		mBack = (Button)__findViewById(R.id.id_back_btn);
		mSure = (Button)__findViewById(R.id.id_sure_btn);
		mAddressValue = (EditText)__findViewById(R.id.add_value);
		mTopLayout = (RelativeLayout)__findViewById(R.id.id_top_bar);
	}
	
	private void setListener() {
		mBack.setOnClickListener(mListener);
		mSure.setOnClickListener(mListener);
	}
	
	private View.OnClickListener mListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.id_back_btn:
				// Leaving without setResult gives the caller RESULT_CANCELED.
				NewSetAddressActivity.this.finish();
				break;
			case R.id.id_sure_btn:
				// Trimming first means input made only of spaces counts as empty and is refused.
				mAddTxtValue = mAddressValue.getText().toString().trim();
				if(!"".equals(mAddTxtValue)) {
					Intent mIn = new Intent();
					mIn.putExtra("address", mAddTxtValue);
					NewSetAddressActivity.this.setResult(RESULT_OK, mIn);
					NewSetAddressActivity.this.finish();
				} else {
					Toast.makeText(NewSetAddressActivity.this,
							"请您输入地址！", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	} ;

	@Override
	public void onRefreshSkin(SimpleSkin.SkinNode pNode) {
		// Only the top bar follows the skin colour.
		mTopLayout.setBackgroundColor(pNode.topColor);
	}
	
}
