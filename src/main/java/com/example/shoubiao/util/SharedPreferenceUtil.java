/*
 * Keeps login and location values in one private SharedPreferences file through a lazily created
 * singleton, and every save commits at once. The password methods use the string saved by
 * saveCount as their key, so the count should be saved before a password is written or read.
 */
package com.example.shoubiao.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SharedPreferenceUtil {
	
	private static SharedPreferenceUtil INSTANCE = null;
	public static final String CONFIG_KUAIFU = "shoubiao_password";
	
	private Context mContext = null;
	private SharedPreferences mSharedPreferences = null;
	
	private String KEY_COUNT = "key_count"; 
	private String KEY_PASSWORD = "key_pwd";
	private String KEY_UPPASSWORD = "up_pwd";
	
	private SharedPreferenceUtil(Context context) {
		mContext = context;
		mSharedPreferences = mContext.getSharedPreferences(CONFIG_KUAIFU, Context.MODE_PRIVATE);
	}
	
	/**
	 * Created on the first call with no locking; the context given on later calls is ignored.
	 */
	public static SharedPreferenceUtil getInstance(Context context) {
		if(INSTANCE == null) {
			INSTANCE = new SharedPreferenceUtil(context);
		}
		return INSTANCE;
	}
	
	public void saveCount(String value) {
		// commit() writes synchronously on the calling thread, and its boolean result is dropped.
		mSharedPreferences.edit().putString(KEY_COUNT, value).commit();
		Log.i("SharedPreferenceUtil", "saveCount value:" + value);
	}
	
	public String loadCount() {
		// Returns "def" when no count has been saved, and that string then becomes the key the
		// password methods use.
		String value = mSharedPreferences.getString(KEY_COUNT, "def");
		Log.i("SharedPreferenceUtil", "loadCount value:" + value);
		return value;
	}
	
	//密码
	public void savePwd(String value) {
		String count = loadCount();
		// The key is the current count value, e.g. after saveCount("user1"), savePwd("x") stores
		// "x" under "user1".
		mSharedPreferences.edit().putString(count, value).commit();
		Log.i("SharedPreferenceUtil", "savePwd");
	}
	
	public String loadPwd() {
		String count = loadCount();
		Log.i("SharedPreferenceUtil", "loadPwd");
		return mSharedPreferences.getString(count, "0");
	}
	
	public void saveUpPwd(String value) {
		String count = loadCount();
		// Uses the same key as savePwd, so the two overwrite each other. loadPwd and loadUpPwd
		// read the same entry and differ only in their defaults, "0" and "1".
		mSharedPreferences.edit().putString(count, value).commit();
		Log.i("SharedPreferenceUtil", "saveUpPwd");
	}
	
	public String loadUpPwd() {
		String count = loadCount();
		Log.i("SharedPreferenceUtil", "loadUpPwd value:" + count);
		return mSharedPreferences.getString(count, "1");
	}
	
	//纬度
	public void saveUpCurLan(String value) {
		mSharedPreferences.edit().putString("latitude", value).commit();
		Log.i("SharedPreferenceUtil", "saveUpCurLan value:" + value);
	}
	
	public String loadCurLan() {
		// Null when no latitude has been saved.
		String value = mSharedPreferences.getString("latitude", null);
		Log.i("SharedPreferenceUtil", "loadCurLan value:" + value);
		return value;
	}
	
	public void saveUpCurLon(String value) {
		mSharedPreferences.edit().putString("longtitude", value).commit();
		Log.i("SharedPreferenceUtil", "saveUpCurLon value:" + value);
	}
	
	//经度
	public String loadCurLon() {
		String value = mSharedPreferences.getString("longtitude", null);
		Log.i("SharedPreferenceUtil", "loadCurLon value:" + value);
		return value;
	}
	
	//地址
	public void saveAddr(String value) {
		mSharedPreferences.edit().putString("addr", value).commit();
		Log.i("SharedPreferenceUtil", "saveAddr value:" + value);
	}
	
	public String loadAddr() {
		// The log reads with a null default while the return uses "", so a missing address logs
		// null but returns an empty string.
		Log.i("SharedPreferenceUtil", "loadAddr value:" + mSharedPreferences.getString("addr", null));
		return mSharedPreferences.getString("addr", "");
	}
	
	public void saveTime(String value){
		mSharedPreferences.edit().putString("time", value).commit();
	}
	
	public String loadTime(){
		// Null when no time has been saved.
		return mSharedPreferences.getString("time", null);
	}
}
