/*
 * Each instance is one page of the banner rotation: a child of BaiChuanBannerView that loads its
 * ad's PhotoUrl. Rotation state is shared through PhoneData: currentUrl names the shown ad,
 * INDEX_BANNER the shown child, and isLoad which URLs have loaded. Becoming visible reports the ad
 * to the banner's listener and starts a one-shot timer of the ad's RunTime seconds. When the timer
 * fires, the handler hides this child, sends a show statistic and makes the next child visible,
 * which starts that child's timer, so the chain continues while the banner is shown.
 */
package com.brabenor.baichuansdk.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brabenor.baichuansdk.http.impl.StatisticsHttp;
import com.brabenor.baichuansdk.phonedata.PhoneData;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The banner's web page ad: shows the ad's PhotoUrl and, once the page has loaded, marks it in
 * PhoneData.isLoad and shows itself when it is the current ad.
 */
public class BaichuanWebView extends WebView {
	private Context context;
	private Timer timer;
	private int runTime;
	private Map<String, Object> dataMap;
	private Handler webViewVisibilityHandler;
	private String iconUrl;

	/**
	 * Only the child built with index 0 resets the shared index and current URL.
	 */
	public BaichuanWebView(Context context, Map<String, Object> dataMap,
			int index) {
		super(context);
		this.context = context;
		this.dataMap = dataMap;
		webViewVisibilityHandler = new WebViewVisibilityHandler();
		// PhotoUrl must be present in dataMap, or toString throws NullPointerException here.
		iconUrl = dataMap.get("PhotoUrl").toString();
		// The first child resets the rotation, so it starts at index 0 with this ad as the current
		// one.
		if (index == 0) {
			PhoneData.currentUrl = iconUrl;
			PhoneData.INDEX_BANNER = 0;
		}
		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				PhoneData.isLoad.put(iconUrl, true);
				// Only the current ad shows itself when its page loads; the others are shown when
				// the rotation reaches them.
				if (PhoneData.currentUrl.equals(iconUrl)) {
					setVisibility(View.VISIBLE);
				}
			}
		});
		loadUrl(iconUrl);
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (visibility == View.VISIBLE) {
			// 向开发者传递接口
			if (this.getParent() != null) {
				// This cast needs a BaiChuanBannerView parent, or it throws ClassCastException.
				BaiChuanBannerView bannerView = (BaiChuanBannerView) this
						.getParent();
				if (bannerView.bannerAdViewListener != null) {
					bannerView.bannerAdViewListener.onReceivedAd(this);
				}
			}
			// RunTime must be present in dataMap, and its text is a number of seconds; non-numeric
			// text makes parseInt throw.
			String runtimeS = dataMap.get("RunTime").toString();
			if (runtimeS != null && !"".equals(runtimeS)) {
				runTime = Integer.parseInt(runtimeS);
			} else {
				runTime = 5;
			}

			// This is a one-shot timer per VISIBLE call. RunTime "3" gives 3000 ms, and empty
			// gives 5000 ms. The next child, once shown, schedules the following step.
			// a newer timer replaces a pending one, so only one step is queued
			if (timer != null) {
				timer.cancel();
			}
			final Timer ownTimer = new Timer();
			timer = ownTimer;
			ownTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					// Views are changed only in the handler, on the thread that built this view,
					// never on the timer thread.
					webViewVisibilityHandler.sendEmptyMessage(PhoneData.WEBVIEW_VISIBILITY_HANDLER);
					// Each Timer has its own thread, and cancelling it after its single run lets
					// that thread end.
					ownTimer.cancel();
				}
			}, runTime * 1000);

		}
	}

	private class WebViewVisibilityHandler extends Handler {

		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case PhoneData.WEBVIEW_VISIBILITY_HANDLER:
				// 可以实现轮播页是从a到b的顺序切换的
				PhoneData.INDEX_BANNER++;
				// The parent must be the banner, because the step needs its shown state and its
				// children.
				BaiChuanBannerView layout = (BaiChuanBannerView) getParent();
				if (!layout.isShown()) {
					// While the banner isn't shown, the index is restored and no new timer starts,
					// so the rotation stops until a child is made visible again.
					PhoneData.INDEX_BANNER--;
				} else {
					// currentUrl is set to this child's own URL, so the load check below looks at
					// this page.
					PhoneData.currentUrl = iconUrl;
					// The step needs this page loaded in isLoad. A step past the last child wraps
					// to 0.
					if (PhoneData.INDEX_BANNER < layout.getChildCount()
							&& PhoneData.isLoad.get(PhoneData.currentUrl) != null
							&& PhoneData.isLoad.get(PhoneData.currentUrl)) {
						// Hiding does not start a timer; only a VISIBLE call does.
						setVisibility(View.INVISIBLE);
						// 添加展示统计
						new StatisticsHttp(context).doStatistics(dataMap.get(
								"AdId").toString(), PhoneData.SHOW,
								String.valueOf(BaiChuanBannerView.adsize));
						// Showing the next child runs its setVisibility, which reports it and
						// starts its timer. With 3 children, the step from index 1 shows child 2,
						// and the step from child 2 takes the index to 3, which the next branch
						// wraps to 0.
						layout.getChildAt(PhoneData.INDEX_BANNER)
								.setVisibility(View.VISIBLE);
					}
					// 从最后一个子页切换回第一页
					else if (PhoneData.INDEX_BANNER >= layout.getChildCount()) {
						PhoneData.INDEX_BANNER = 0;
						setVisibility(View.INVISIBLE);
						new StatisticsHttp(context).doStatistics(dataMap.get(
								"AdId").toString(), PhoneData.SHOW,
								String.valueOf(BaiChuanBannerView.adsize));
						layout.getChildAt(PhoneData.INDEX_BANNER)
								.setVisibility(View.VISIBLE);
					}
					// not loaded yet: stay on this child; its loader shows it again once loaded,
					// which restarts the timer
					else {
						PhoneData.INDEX_BANNER--;
					}
				}

				break;

			default:
				break;
			}
		}

	}

}
