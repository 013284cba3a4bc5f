/*
 * Edits one day's entry of a Syllabus passed in the "syll" extra, where the "flag" extra picks the
 * day, from 1 for Monday to 7 for Sunday. Each day field holds three newline-separated parts,
 * course name, classroom and description, with "*" standing for an empty part. setData splits the
 * chosen field into the three text boxes, and the finish button joins them back, stores the
 * Syllabus through AllAgendaOp.updateSy and returns RESULT_OK.
 */
package com.briveno.calendar.ui.activitys.cloudstored;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.briveno.calendar.R;
import com.briveno.calendar.business.AllAgendaOp;
import com.briveno.calendar.entity.Syllabus;
import com.briveno.calendar.ui.activitys.BaseActivity;
import com.briveno.calendar.utils.Utils;

public class SyllabusAddActivity extends BaseActivity {
	private EditText 				 mName;
	private EditText 				 mRoom;
	private EditText 				 mDesc;
	private Button   				 mFinish;
	private Syllabus 				 mSyllabus;
	private int 	 				 mFlag;
	private AllAgendaOp 			mAllAgendaOp;//添加课程
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.syllabus_add);
        
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();  
        // Extras with a Syllabus and a flag of 1 to 7 are required: without them mSyllabus and
        // mAllAgendaOp stay null and setData has no field to split.
        if (bundle != null) {
    		mSyllabus = (Syllabus) bundle.getSerializable("syll");
    		mFlag  = bundle.getInt("flag");
    		mAllAgendaOp = AllAgendaOp.getInstance(null, this);
        }
        
        initView();
        setData();
        Utils.addActivity(this);
	}
	
	
    private void initView() {
    	mName = (EditText)findViewById(R.id.id_syllabus_name_value);
    	mRoom = (EditText)findViewById(R.id.id_syllabus_class_room_value);
    	mDesc = (EditText)findViewById(R.id.id_syllabus_desc_value);
    	mFinish = (Button)findViewById(R.id.id_syllabus_finish);
    	mFinish.setOnClickListener(mFinishOnClick);
    }
    private void setData() {
    	String[] texts = null;
    	if (mFlag == 1) {
    		texts = mSyllabus.monday.split("\n");
		}
    	if (mFlag == 2) {
    		texts = mSyllabus.tuesday.split("\n");
		}
    	if (mFlag == 3) {
    		texts = mSyllabus.wednesday.split("\n");
		}
    	if (mFlag == 4) {
    		texts = mSyllabus.thursday.split("\n");
		}
    	if (mFlag == 5) {
    		texts = mSyllabus.friday.split("\n");
		}
    	if (mFlag == 6) {
    		texts = mSyllabus.saturday.split("\n");
		}
    	if (mFlag == 7) {
    		texts = mSyllabus.sunday.split("\n");
		}
    	// Missing trailing parts become empty and "*" is shown as empty: for example "Math\n*"
    	// fills the name with Math and leaves room and description blank.
    	String sName = texts[0];
    	String sAdd = texts.length > 1 ? texts[1] : "";
    	String sDesc = texts.length > 2 ? texts[2] : "";
    	mName.setText("*".equals(sName) ? "" : sName);
    	mRoom.setText("*".equals(sAdd) ? "" : sAdd);
    	mDesc.setText("*".equals(sDesc) ? "" : sDesc);
    }
    
    private View.OnClickListener mFinishOnClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String sName = mName.getText().toString();
			String sAdd  = mRoom.getText().toString();
			String sDesc = mDesc.getText().toString();
			// A name of only spaces counts as empty; the box is cleared and the activity stays
			// open.
			if (sName.trim().length()<1) {
				mName.getText().clear();
				Toast.makeText(getApplicationContext(), "课程名称为必填项！", Toast.LENGTH_SHORT).show();
			}else {
				if ("".equals(sName)) {
					sName = "*";
				}
				// An empty room or description is stored as "*" so the field always keeps three
				// parts and a later split still finds the description at index 2.
				if ("".equals(sAdd)) {
					sAdd = "*";
				}
				if ("".equals(sDesc)) {
					sDesc = "*";
				}
				
				if (mFlag == 1) {
					mSyllabus.monday = sName +"\n" +sAdd +"\n" +sDesc;
					mAllAgendaOp.updateSy(mSyllabus);
				}
				if (mFlag == 2) {
					mSyllabus.tuesday = sName +"\n" +sAdd +"\n" +sDesc;
					mAllAgendaOp.updateSy(mSyllabus);
				}
				if (mFlag == 3) {
					mSyllabus.wednesday = sName +"\n" +sAdd +"\n" +sDesc;
					mAllAgendaOp.updateSy(mSyllabus);
				}
				if (mFlag == 4) {
					mSyllabus.thursday = sName +"\n" +sAdd +"\n" +sDesc;
					mAllAgendaOp.updateSy(mSyllabus);
				}
				if (mFlag == 5) {
					mSyllabus.friday = sName +"\n" +sAdd +"\n" +sDesc;
					mAllAgendaOp.updateSy(mSyllabus);
				}
				if (mFlag == 6) {
					mSyllabus.saturday = sName +"\n" +sAdd +"\n" +sDesc;
					mAllAgendaOp.updateSy(mSyllabus);
				}
				if (mFlag == 7) {
					mSyllabus.sunday = sName +"\n" +sAdd +"\n" +sDesc;
					mAllAgendaOp.updateSy(mSyllabus);
				}
				
	    		// The caller only gets RESULT_OK; the updated Syllabus is not put in this intent.
	    		Intent intent = new Intent();
	    		setResult(RESULT_OK, intent);  
	            SyllabusAddActivity.this.finish();
			}

		}
	};
}
