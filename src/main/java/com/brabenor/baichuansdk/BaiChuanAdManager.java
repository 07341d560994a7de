/*
 * Single entry point for configuring the ad SDK and running interstitial ads, with its state kept
 * in PhoneData statics. Callers first obtain the instance with a non-null Activity, then call init
 * with publisher ID and key so the loaders and device data exist. loadInterstitialAds fetches the
 * ad list on a pool thread and replaces PhoneData.screenListContents when a usable answer arrives.
 * showInterstitialAds walks that list from the shared PhoneData.INDEX cursor, drops ads whose time
 * limit check fails and starts AdBrowser for the first valid one.
 */
package com.brabenor.baichuansdk;

import android.app.Activity;
import android.content.Intent;

import com.brabenor.baichuansdk.http.BannerImageLoad;
import com.brabenor.baichuansdk.http.GifImageLoad;
import com.brabenor.baichuansdk.http.ImageLoad;
import com.brabenor.baichuansdk.http.impl.FetchCommonHttpImpl;
import com.brabenor.baichuansdk.http.impl.ThreadPoolUtils;
import com.brabenor.baichuansdk.json.impl.JsonObjectCoder;
import com.brabenor.baichuansdk.phonedata.PhoneData;
import com.brabenor.baichuansdk.util.BaiChuanUtils;

import java.util.List;
import java.util.Map;
import java.util.Objects;

public class BaiChuanAdManager {
	/**
	 * Fixed by the first getInstance call; later calls with another Activity still get this one.
	 */
	private Activity context = null;
	private static BaiChuanAdManager baiChuanAdManager;
	/**
	 * Set by loadInterstitialAds and sent by AdBrowser's statistics as the ad-type value.
	 */
	public static int interstitialAdsSize;

	private BaiChuanAdManager(Activity context) {
		this.context = context;
	}

	/**
	 * A null context is rejected only while no instance exists; afterwards the argument is
	 * ignored.
	 */
	public synchronized static BaiChuanAdManager getInstance(
			Activity context) {
		if (baiChuanAdManager == null) {
			if (context == null)
				throw new NullPointerException("初始化  context is null");
			baiChuanAdManager = new BaiChuanAdManager(context);
		}
		return baiChuanAdManager;
	}

	/**
	 * Any Throwable is printed and swallowed, so fields assigned before the failure stay set while
	 * later ones do not.
	 */
	public void init(String publishID, String key) {
		try {
			PhoneData.publishID = publishID;
			PhoneData.KEY = key;
			PhoneData.imageLoad = new ImageLoad(context);
			PhoneData.bannerImageLoad = new BannerImageLoad(context);
			PhoneData.gifImageLoad = new GifImageLoad(context);
			PhoneData.getPhone(context);
			BaiChuanUtils.getBaiChuanUtils(context).getMetrics();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public void showInterstitialAds() {
		// one list for the whole call, even if a reload swaps it meanwhile
		List<Map<String, Object>> screenListContents = PhoneData.screenListContents;
		// Each pass either discards an ad and retries at the same cursor or launches one and
		// returns; an empty list, or one emptied by discards, launches nothing.
		while (screenListContents.size() != 0) {
			// The cursor can exceed the list after a reload brings a shorter list, e.g. INDEX 3
			// with 2 ads restarts at 0.
			if (PhoneData.INDEX >= screenListContents.size()) {
				PhoneData.INDEX = 0;
			}
			Map<String, Object> adMap = screenListContents
					.get(PhoneData.INDEX);
			boolean isadtimelimit = BaiChuanUtils.getBaiChuanUtils(context)
					.isLimitTime(Objects.toString(adMap.get("adtimelimit"), null));
			if (!isadtimelimit) {
				// Removal shifts the next ad into this index, so the cursor is not advanced before
				// retrying.
				screenListContents.remove(PhoneData.INDEX);
				continue;
			}

			Intent intent = new Intent(context, AdBrowser.class);
			intent.putExtra("index", PhoneData.INDEX);
			intent.putExtra("adType", "interstitial");
			context.startActivity(intent);

			// advance to the next ad, wrapping around at the end of the list
			if (PhoneData.INDEX < screenListContents.size() - 1) {
				PhoneData.INDEX++;
			} else {
				PhoneData.INDEX = 0;
			}
			return;
		}
	}

	public void loadInterstitialAds(int adSize) {
		// Stored before the request so later statistics carry the requested size even if the fetch
		// fails.
		interstitialAdsSize = adSize;
		String url = new StringBuffer(PhoneData.URLDEMO)
				.append("/GetAd.aspx?publishid=")
				.append(PhoneData.publishID)
				.append("&adType=")
				.append(adSize)
				.append("&Key=")
				.append(PhoneData.KEY)
				.append("&NetState=")
				.append(BaiChuanUtils.getBaiChuanUtils(context)
						.checkNetworkState()).append("&deviceid=")
				.append(PhoneData.deviceId).toString();
		// Returns immediately; the list changes only when the background fetch finishes, so
		// showing right after loading may still use the previous list.
		ThreadPoolUtils.execute(new InterstitialAdRunnable(url, null));
	}

	private class InterstitialAdRunnable implements Runnable {
		private String url;
		private Map<String, String> map;

		public InterstitialAdRunnable(String url, Map<String, String> map) {
			this.url = url;
			this.map = map;
		}

		@SuppressWarnings("unchecked")
		public void run() {
			try {
				String jsonContent = new FetchCommonHttpImpl(context)
						.fetchString(this.url, this.map);
				if (!BaiChuanUtils.getBaiChuanUtils(context).isEmpty(
						jsonContent)) {
					Map<String, Object> dataMap = (Map<String, Object>) new JsonObjectCoder()
							.decode(jsonContent, null);
					// An empty response, a failed decode or a missing "ListContents" keeps the
					// previous list; exceptions are only printed.
					if (dataMap != null && dataMap.get("ListContents") != null) {
						PhoneData.screenListContents = (List) dataMap.get("ListContents");
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
}
