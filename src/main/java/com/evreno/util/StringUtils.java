/*
 * Static helpers: blank and mobile-number checks, random UUID text, and pixel sizes read from the
 * context's display metrics.
 */
package com.evreno.util;

import android.content.Context;

import java.util.UUID;

/**
 * 字符串与屏幕尺寸工具
 */
public class StringUtils {

	/** null或只含空白时为空 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/** 大陆手机号：11位，1开头，第二位3-9 */
	public static boolean isMobile(String number) {
		// matches needs the whole string to fit, so exactly 11 digits are required; "13812345678"
		// passes, while "12812345678" and "1234" fail.
		return number != null && number.matches("1[3-9]\\d{9}");
	}

	public static String getUUID() {
		return UUID.randomUUID().toString();
	}

	/** 屏幕宽度(px) */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before the int cast rounds to the nearest pixel; 3dp at density 1.5 is 4.5,
		// plus 0.5 gives 5px.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
