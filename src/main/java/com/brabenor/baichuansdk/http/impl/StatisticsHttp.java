package com.brabenor.baichuansdk.http.impl;

import android.content.Context;
import android.net.Uri;

import com.brabenor.baichuansdk.http.FetchCommonHttp;
import com.brabenor.baichuansdk.phonedata.PhoneData;

/**
 * Reports one ad event per call as a GET to the ad server's statistics URL, run on a pool thread.
 */
public class StatisticsHttp {
	private FetchCommonHttp fetchCommonHttp;
	/**
	 * 广告记录Id
	 */
	private String adid;
	/**
	 * 行为类型
	 */
	private String actionType;
	/**
	 * 统计类型
	 */
	private String adType;

	public StatisticsHttp(Context context) {
		fetchCommonHttp = new FetchCommonHttpImpl(context);
	}

	/**
	 * 进行统计
	 * 
	 * @param adid
	 *            广告记录Id
	 * @param actionType
	 *            行为类型
	 * @param adType
	 *            统计类型
	 */
	public void doStatistics(String adid, String actionType, String adType) {
		this.adid = adid;
		this.actionType = actionType;
		this.adType = adType;
		// Sent only when MAC, version, device name and device id are all non-empty. Otherwise the
		// event is dropped without notice.
		if (!(isNotEmpty(PhoneData.macString).equals("false")) && !(isNotEmpty(PhoneData.versionString).equals("false"))
				&& !(isNotEmpty(PhoneData.deviceName).equals("false")) && !(isNotEmpty(PhoneData.deviceId).equals("false")))
			ThreadPoolUtils.execute(new StatisticsRunnable());
	}

	/**
	 * 不为空返回true，为空返回false
	 */
	private String isNotEmpty(String str) {
		// Returns the text "true" or "false", not a boolean. Callers compare it against "false".
		return (str == null || "".equals(str)) ? "false" : "true";
	}

	private class StatisticsRunnable implements Runnable {
		// built when the event is queued, before a later call changes the fields
		private final String url = buildUrl();

		@Override
		public void run() {
			try {
				// null params make this a GET. The response is not used.
				fetchCommonHttp.fetchString(url, null);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * 拼接URL
	 */
	private String buildUrl() {
		// The device name and version are URL-encoded; the other values are appended as they are.
		StringBuffer urlBuffer = new StringBuffer();
		urlBuffer.append(PhoneData.URLDEMO);
		urlBuffer.append("/GetVisitInfo.aspx");
		urlBuffer.append("?publishid=").append(PhoneData.publishID);
		urlBuffer.append("&macadress=").append(PhoneData.macString);
		// ipaddress is left out when the IP is null or empty. The other fields are always sent,
		// and a null value appears as "null".
		if (PhoneData.ipString != null && !"".equals(PhoneData.ipString))
			urlBuffer.append("&ipaddress=").append(PhoneData.ipString);
		urlBuffer.append("&devicename=").append(Uri.encode(PhoneData.deviceName));
		urlBuffer.append("&deviceversion=").append(Uri.encode(PhoneData.versionString));
		urlBuffer.append("&adid=").append(adid);
		urlBuffer.append("&actiontype=").append(actionType);
		urlBuffer.append("&adType=").append(adType);
		urlBuffer.append("&deviceid=").append(PhoneData.deviceId);
		urlBuffer.append("&Key=").append(PhoneData.KEY);
		return urlBuffer.toString();
	}
}
