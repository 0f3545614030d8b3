/*
 * Holds one process-wide SharedPreferences handle for a private preferences file and reads and
 * writes a single integer init flag in it. init creates the handle up front, and the flag
 * accessors create it lazily through wrapPreference if it is still missing.
 */
package com.evreno.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

@SuppressLint("WorldWriteableFiles")
public class SharedPreferencesDB {

	public static final String AOTATA_SET_SHAREDPREFENENCES = "kxmf";
	public static final String AOTATA_SET_INIT_FLAG = "init_flag";

	/**
	 * Shared by all the static methods, and clear() also replaces it.
	 */
	private static SharedPreferences sharedPreferences;

	public static void init(Context context) {
		createReference(context);
		if (sharedPreferences == null) {
			Log.i("error", "sharedPreferences is null.");
		}
	}

	/**
	 * 获取SharedPreferences对象的引用别并赋值到类的成员变量sharedPreferences中
	 */
	private static void createReference(Context context) {
		sharedPreferences = context.getSharedPreferences(
				AOTATA_SET_SHAREDPREFENENCES, Context.MODE_PRIVATE);
	}

	/**
	 * 清空SharedPreferences
	 * 
	 * @param context
	 */
	public static void clear(Context context) {
		// Opened private, like createReference, so no other app can write the file.
		sharedPreferences = context.getSharedPreferences(
				AOTATA_SET_SHAREDPREFENENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * Creates the handle only once, so later calls keep the first context's preferences.
	 */
	public static void wrapPreference(Context context) {
		if (sharedPreferences == null) {
			createReference(context);
		}
	}

	public static void setInitFlag(int flag, Context context) {
		wrapPreference(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(AOTATA_SET_INIT_FLAG, flag);
		editor.commit();
	}

	/**
	 * Returns 0 if the flag has never been set or was removed by clear().
	 */
	public static int getInitFlag(Context context) {
		wrapPreference(context);
		return sharedPreferences.getInt(AOTATA_SET_INIT_FLAG, 0);
	}

}
