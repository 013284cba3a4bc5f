/*
 * A dialog that shows a list of image URI strings two at a time: the first view shows the entry at
 * index and the second shows index+1. The second view is cleared when the first view is on the
 * last entry. The next and last buttons move index by one and redraw the pair. The constructor
 * without a list leaves bitmaps null, so both views keep their layout content and next returns at
 * once.
 */
package com.briveno.calendar.ui.dialogCalendar;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.briveno.calendar.R;

import java.util.List;

public class FileBrowerDialog extends Dialog {

	private Context context;
	private ImageButton next, last;
	private ImageView imageList1;
	private ImageView imageList2;
	private Gallery imageList;
	/**
	 * Position of the image in the first view; the second view shows the one after it.
	 */
	private int index = 0;
	private List<String> bitmaps;

	public FileBrowerDialog(Context context, int theme, List<String> bitmaps) {
		super(context, theme);
		this.context = context;
		this.bitmaps = bitmaps;
	}

	public FileBrowerDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, because findViewById searches the content view.
		setContentView(R.layout.file_schedule_list);
		initView();
		initData();
		setListener();
	}

	private void initView() {
		this.next = (ImageButton) findViewById(R.id.id_file_next_btn);
		this.last = (ImageButton) findViewById(R.id.id_file_last_btn);
		imageList1 = (ImageView) findViewById(R.id.id_image_no1);
		imageList2 = (ImageView) findViewById(R.id.id_image_no2);
	}

	private void initData() {
		// A null or empty list leaves both views untouched.
		if(bitmaps!=null && bitmaps.size()>0){
			if(bitmaps.size()>1){
				imageList1.setImageURI(Uri.parse(bitmaps.get(index)));
				imageList2.setImageURI(Uri.parse(bitmaps.get(index+1)));
			}else{
				imageList1.setImageURI(Uri.parse(bitmaps.get(index)));
				imageList2.setImageBitmap(null);
			}
		}
	}

	protected void setListener() {
		next.setOnClickListener(nextListener);
		last.setOnClickListener(lastListener);
	}

	private View.OnClickListener nextListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (bitmaps == null) {
				return;
			}
			// Advancing stops at the last entry: with 3 entries, index goes 0 to 1 to 2, and at 2
			// only the first view is filled.
			if (index < bitmaps.size() - 1) {
				index++;
			}
			if((index<bitmaps.size()-1)){
				imageList1.setImageURI(Uri.parse(bitmaps.get(index)));
				imageList2.setImageURI(Uri.parse(bitmaps.get(index+1)));	
			}else if(index==bitmaps.size()-1){
				imageList1.setImageURI(Uri.parse(bitmaps.get(index)));
				imageList2.setImageBitmap(null);
			}
		}
	};

	private View.OnClickListener lastListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Going back stops at 0, then the pair starting at the new index is redrawn.
			if (index > 0) {
				index--;
			}
			if (bitmaps != null && index < bitmaps.size()) {
				if(bitmaps.size()>1){
					imageList1.setImageURI(Uri.parse(bitmaps.get(index)));
					imageList2.setImageURI(Uri.parse(bitmaps.get(index+1)));
				}else{
					imageList1.setImageURI(Uri.parse(bitmaps.get(index)));
					imageList2.setImageBitmap(null);
				}
			}
		}
	};
}
