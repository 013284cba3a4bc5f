package com.briveno.calendar.ui.activitys.multimedia;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.briveno.calendar.utils.FileUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 拍照：调用系统相机把照片存到图片目录，再以 "data" 返回该 JPEG 的路径。
 * The camera writes to EXTRA_OUTPUT and returns no path, so the path is chosen before launch and
 * kept across a restart of this screen.
 */
public class TakePhotoActivity extends Activity {

	private static final int REQUEST_CAMERA = 1;

	private String mPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// The camera is already open; wait for its result.
			mPath = savedInstanceState.getString("path");
			return;
		}
		String vDir = FileUtil.getSavedImageDir();
		if (vDir == null) {
			Toast.makeText(this, "未发现SD卡！", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		File vFolder = new File(vDir);
		if (!vFolder.exists()) {
			vFolder.mkdirs();
		}
		SimpleDateFormat vSdf = new SimpleDateFormat("yyyyMMddHHmmss");
		mPath = vDir + vSdf.format(new Date()) + ".jpg";

		Intent vIn = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		vIn.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mPath)));
		try {
			startActivityForResult(vIn, REQUEST_CAMERA);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "未找到拍照设备", Toast.LENGTH_LONG).show();
			finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("path", mPath);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CAMERA) {
			// Only a photo that was really written counts; a cancelled shot leaves no file.
			if (resultCode == RESULT_OK && mPath != null && FileUtil.checkFileExist(mPath)) {
				Intent vResult = new Intent();
				vResult.putExtra("data", mPath);
				setResult(RESULT_OK, vResult);
			} else {
				setResult(RESULT_CANCELED);
			}
			finish();
		}
	}
}
