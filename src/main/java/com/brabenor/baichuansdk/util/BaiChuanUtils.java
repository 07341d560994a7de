/*
 * Gathers device and network details and checks ad time limits. Each instance wraps a Context.
 * getMetrics writes the screen size into PhoneData's shared static fields instead of returning it.
 * getDeviceId falls back from the telephony ID to ANDROID_ID and then to a random UUID kept in
 * private preferences, so a device with neither keeps one stable value.
 */
package com.brabenor.baichuansdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.brabenor.baichuansdk.phonedata.PhoneData;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.UUID;

/**
 * 
 *手机数据、屏幕与广告时间的工具类
 */
public class BaiChuanUtils {
	/**
	 * 广告时间限制的格式：广告结束时间
	 */
	public static final String LIMIT_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private Context context;

	private BaiChuanUtils(Context context) {
		this.context = context;
	}

	public static BaiChuanUtils getBaiChuanUtils(Context context) {
		return new BaiChuanUtils(context);
	}

	/**
	 * 手机屏幕宽高
	 */
	public void getMetrics() {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		PhoneData.WIDTH = metrics.widthPixels;
		PhoneData.HEIGHT = metrics.heightPixels;
	}

	public int dp2px(Context context, int dp) {
		// The 0.5 rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, which
		// becomes 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 网络状态：wifi、mobile，无网络时为none
	 */
	public String checkNetworkState() {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no default network.
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "none";
		}
		// Any connected type other than Wi-Fi is reported as mobile.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
	}

	/**
	 * 返回内容为空时为true
	 */
	public boolean isEmpty(String content) {
		return content == null || content.trim().length() == 0;
	}

	/**
	 * 广告在结束时间之前可以展示，为空时不限时间
	 */
	public boolean isLimitTime(String adtimelimit) {
		if (adtimelimit == null || "".equals(adtimelimit.trim())) {
			return true;
		}
		try {
			// The end time is parsed in the device's default time zone, and text that doesn't
			// match the pattern gives false, as if the ad had ended.
			Date end = new SimpleDateFormat(LIMIT_TIME_FORMAT).parse(adtimelimit.trim());
			// The ad is allowed only strictly before the end moment.
			return new Date().before(end);
		} catch (ParseException e) {
			return false;
		}
	}

	/**
	 * 统计时发送的广告尺寸
	 */
	public String getAdType(int adSize) {
		// Returns just the size constant as decimal text.
		return String.valueOf(adSize);
	}

	public String getLocalMacAddress() {
		WifiManager wifi = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		return wifi.getConnectionInfo().getMacAddress();
	}

	public String getLocalIpAddress() {
		try {
			for (NetworkInterface face : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(face.getInetAddresses())) {
					// Takes the first non-loopback address with a 4-byte (IPv4) form, in interface
					// order. If there is none or an error occurs, the result is an empty string.
					if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public String getDeviceVersion() {
		return Build.VERSION.RELEASE;
	}

	public String getDeviceName() {
		return Build.MODEL;
	}

	/**
	 * IMEI，没有时用ANDROID_ID，都没有时用本机保存的随机标识
	 */
	public String getDeviceId(Context context) {
		String deviceId = ((TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		// An empty or missing telephony ID falls through to ANDROID_ID, and an empty or missing
		// one of those falls through to the stored identifier.
		if (deviceId == null || "".equals(deviceId)) {
			deviceId = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		if (deviceId == null || "".equals(deviceId)) {
			SharedPreferences preferences = context.getSharedPreferences("baichuan_device",
					Context.MODE_PRIVATE);
			deviceId = preferences.getString("device_id", null);
			if (deviceId == null) {
				// The UUID is generated once and committed synchronously, so later calls read the
				// same value back.
				deviceId = UUID.randomUUID().toString();
				preferences.edit().putString("device_id", deviceId).commit();
			}
		}
		return deviceId;
	}
}
