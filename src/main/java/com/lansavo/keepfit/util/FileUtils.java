package com.lansavo.keepfit.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * SD卡上的文件, dir 以 "/" 结尾, 相对于 sdPath
 */
public class FileUtils {

	public static String sdPath = Environment.getExternalStorageDirectory() + "/";

	public boolean isFileExist(String dir, String name) {
		File file = new File(sdPath + dir + name);
		return file.exists();
	}

	// 建好目录再建文件
	public static File creatFile(String dir, String name) {
		File folder = new File(sdPath + dir);
		folder.mkdirs();
		File file = new File(sdPath + dir + name);
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}
}
