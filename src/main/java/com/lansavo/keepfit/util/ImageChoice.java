package com.lansavo.keepfit.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.lansavo.keepfit.activity.R;

import java.io.File;

/**
 * 选择图片来源: 拍照(requestCode 1) 或者从相册选(requestCode 0), 结果回到 activity 的
 * onActivityResult
 */
public class ImageChoice {

	private static final int REQUEST_CODE_CAMERA = 1;
	private static final int REQUEST_CODE_ALBUM = 0;

	// 拍照图片保存的路径
	public static String theCameraImage = "";

	private Activity mActivity;

	public ImageChoice(Activity activity) {
		mActivity = activity;
	}

	// 食物和商家由调用者自己在 onActivityResult 里带上
	public void setChoice(String foodId, String shopId, String shopName) {
		String[] items = { mActivity.getString(R.string.img_from_camera),
				mActivity.getString(R.string.img_from_album) };
		new AlertDialog.Builder(mActivity).setTitle(R.string.ui_insert_image)
				.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							fromCamera();
						} else {
							fromAlbum();
						}
					}
				}).show();
	}

	private void fromCamera() {
		File dir = new File(Environment.getExternalStorageDirectory(), "KeepFit/Camera");
		dir.mkdirs();
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		theCameraImage = file.getAbsolutePath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		mActivity.startActivityForResult(intent, REQUEST_CODE_CAMERA);
	}

	private void fromAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		mActivity.startActivityForResult(intent, REQUEST_CODE_ALBUM);
	}
}
