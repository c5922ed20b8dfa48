package com.lansavo.keepfit.util;

import android.os.Environment;

/**
 * 公共常量
 */
public class CommonUtil {

	// 每个请求都带上的访问令牌
	public static final String ACCESS_TOKEN = "keepfit-android";

	// 拍照图片的路径(ImageChoice 没有记下时用这个)
	public static String theCameraImage = "";

	// 屏幕宽度
	public static int widthPixels;

	// 图片缓存的根目录, 下载的图片在 ALBUM_PATH/Cache1/ 下
	public static final String ALBUM_PATH = Environment.getExternalStorageDirectory() + "/KeepFit";

	// 数据缓存目录, 相对于 FileUtils.sdPath
	public static final String cachePath = "KeepFit/cache/";

}
