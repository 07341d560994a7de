/*
 * Lazily created singleton over the private SharedPreferences file "baichuan_log", which holds the
 * URL of the last downloaded splash image under "splash_img". getInstance must run before any
 * instance method, because it opens the preferences and the editor; a first call with a null
 * context throws, and only the first context is kept. setSplashLog commits synchronously through a
 * fresh editor, while clearing goes through the editor cached when the file was first opened.
 */
package com.brabenor.baichuansdk.phonedata;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;

/**
 * 
 *开机页面，存储开机页面的链接url
 */
public class BaichuanPreferences {
	private static BaichuanPreferences baichuanPreferences;
	public static SharedPreferences baichuanSharedPreferences;
	private static SharedPreferences.Editor editor;
	private static Context context;
	private static SimpleDateFormat sdf;

	// 私有构造方法
	private BaichuanPreferences(Context context) {
		BaichuanPreferences.context = context;
	}

	// 获得单例实例
	public synchronized static BaichuanPreferences getInstance(Context context) {
		if (baichuanPreferences == null) {
			if (context == null) {
				throw new NullPointerException("初始化  context is null");
			}
			baichuanPreferences = new BaichuanPreferences(context);
		}
		// Opened once per process, so later calls with another context reuse the first file
		// handle.
		if (baichuanSharedPreferences == null) {
			baichuanSharedPreferences = BaichuanPreferences.context.getSharedPreferences(
					"baichuan_log", Context.MODE_PRIVATE);
			if (editor == null) {
				editor = baichuanSharedPreferences.edit();// 创建Editor对象
			}
		}
		if (sdf == null) {
			sdf = new SimpleDateFormat("yyyyMMdd_HH");
		}
		return baichuanPreferences;
	}
	public void setSplashLog(String encodeImageUrl){
		baichuanSharedPreferences.edit().putString("splash_img",encodeImageUrl).commit();
	}
	public String getSplashLog(){
		return baichuanSharedPreferences.getString("splash_img", null);
	}

	// 清空数据
	public void clearBaichuanSharedPreferences() {
		
		editor.clear();
		editor.commit();
	}

}
