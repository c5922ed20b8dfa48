/*
 * Shows a cached full-size food image in a cancelable dialog. The constructor derives a file name
 * from the image URL and looks for it under CommonUtil.ALBUM_PATH/Cache1. If the file exists, it
 * is decoded into the dialog's image, and tapping the image dismisses the dialog. Without the file
 * the dialog opens with no bitmap set. show, hide and dismiss act on the wrapped Dialog.
 */
package com.lansavo.keepfit.activity.nearfood;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.lansavo.keepfit.activity.R;
import com.lansavo.keepfit.util.CommonUtil;
import com.lansavo.keepfit.util.ShowToast;

import java.io.File;

public class NearFoodInfoDialog extends Activity{
	private Context context;
	private Dialog mDialog;
	public interface Dialogcallback {
		public void dialogdo(String text);
	}

	private Dialogcallback mDialogCallBack;
	private ImageView mImg;
	private String sp_filename;// 由原图地址替换字符得到的缓存文件名
	public NearFoodInfoDialog(Context con, String filename) {
		context = con;
		mDialog = new Dialog(context, R.style.dialog);
		mDialog.setContentView(R.layout.nearfood_info_dialog);
		mDialog.setCanceledOnTouchOutside(true);// 设置点击对话框外拿掉对话框
		mDialog.setCancelable(true);

		findView();
		sp_filename = filename.replace(":", ".").replace("/", "1");
		mFile = new File(CommonUtil.ALBUM_PATH
				+ "/Cache1" + "/" + sp_filename);
		// A missing cache file is not an error here. The dialog just has no image and no
		// tap-to-close listener.
		if (mFile.exists()) {				
			Bitmap bm;
			try {
				bm = BitmapFactory.decodeFile(mFile.getAbsolutePath());
				mImg.setImageBitmap(bm);
				mImg.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
			} catch (NullPointerException e) {
				ShowToast.show(con, "暂无法获取原图！");
				e.printStackTrace();
			}

		}

	}
	private File mFile;
	public void setContent(String content) {

	}

	public void setDialogCallback(Dialogcallback dialogcallback) {
		mDialogCallBack = dialogcallback;
	}

	public void findView() {
		mImg = (ImageView) mDialog.findViewById(R.id.dialog_image);
	}

	public String getText() {
		return null;
	}

	public void show() {
		if (!isFinishing()) {
			mDialog.show();
		}
	}

	public void hide() {
		mDialog.hide();
	}

	public void dismiss() {
		mDialog.dismiss();
	}
}
