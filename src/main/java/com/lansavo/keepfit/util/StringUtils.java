package com.lansavo.keepfit.util;

public class StringUtils {

	// null 或 "" 都算空
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
