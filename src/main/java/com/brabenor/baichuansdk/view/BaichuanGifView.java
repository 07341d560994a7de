/*
 * Rotates a banner's children one at a time, with this GIF view as one child. Making it visible
 * reports it to the parent banner's listener and arms a one-shot Timer for the RunTime seconds in
 * its data map. When the timer fires, a Handler advances the static PhoneData.INDEX_BANNER, hides
 * this child and shows the child at the new index. That child's own setVisibility then arms the
 * next step. PhoneData.INDEX_BANNER and PhoneData.currentUrl are static, so every instance reads
 * and writes the same rotation position.
 */
package com.brabenor.baichuansdk.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.brabenor.baichuan.gif.GifView;
import com.brabenor.baichuansdk.http.impl.StatisticsHttp;
import com.brabenor.baichuansdk.phonedata.PhoneData;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class BaichuanGifView extends GifView {
	private Context context;
	private Timer timer;
	private int runTime;
	private Map<String, Object> dataMap;
	private Handler gifViewVisibilityHandler;
	private String iconUrl;

	/**
	 * Index 0 resets the shared position to the start and marks this URL current. dataMap must
	 * hold PhotoUrl, or toString throws a NullPointerException.
	 */
	public BaichuanGifView(Context context, Map<String, Object> dataMap,
			int index) {
		super(context);
		this.context = context;
		this.dataMap = dataMap;
		gifViewVisibilityHandler = new GifViewVisibilityHandler();
		iconUrl = dataMap.get("PhotoUrl").toString();
		if (index == 0) {
			PhoneData.currentUrl = iconUrl;
			PhoneData.INDEX_BANNER = 0;
		}
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (visibility == View.VISIBLE) {
			// 向开发者传递接口
			if (this.getParent() != null) {
				// The cast requires the parent to be a BaiChuanBannerView; any other parent throws
				// a ClassCastException.
				BaiChuanBannerView bannerView = (BaiChuanBannerView) this
						.getParent();
				if (bannerView.bannerAdViewListener != null) {
					bannerView.bannerAdViewListener.onReceivedAd(this);
				}
			}
			// RunTime is re-read on every show as whole seconds; a non-numeric value makes
			// parseInt throw.
			String runtimeS = dataMap.get("RunTime").toString();
			if (runtimeS != null && !"".equals(runtimeS)) {
				runTime = Integer.parseInt(runtimeS);
			} else {
				runTime = 5;
			}
			// Each VISIBLE call starts a one-shot timer. Empty RunTime gives 5, so the delay is
			// 5000 ms. Showing the next child starts its timer, which chains the rotation.
			// a newer timer replaces a pending one, so only one step is queued
			if (timer != null) {
				timer.cancel();
			}
			final Timer ownTimer = new Timer();
			timer = ownTimer;
			ownTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					// The TimerTask runs on the Timer's background thread, so the step goes
					// through the Handler, which was built in the constructor and handles it on
					// that thread's Looper, where views may be changed.
					gifViewVisibilityHandler.sendEmptyMessage(PhoneData.GIFVIEW_VISIBILITY_HANDLER);
					ownTimer.cancel();

				}
			}, runTime * 1000);
		}
	}

	private class GifViewVisibilityHandler extends Handler {

		@Override
		public void dispatchMessage(Message msg) {
			// The index is advanced first and then undone in each branch that switches nothing, so
			// it keeps pointing at the child on screen.
			switch (msg.what) {
			case PhoneData.GIFVIEW_VISIBILITY_HANDLER:
				// 可以实现轮播页是从a到b的顺序切换的
				PhoneData.INDEX_BANNER++;
				BaiChuanBannerView layout = (BaiChuanBannerView) getParent();
				// While the banner is off screen the step is dropped and no timer is re-armed, so
				// rotation pauses until some child is made visible again.
				if (!layout.isShown()) {
					PhoneData.INDEX_BANNER--;
				} else {
					PhoneData.currentUrl = iconUrl;
					// The load check looks up this child's own URL, because currentUrl was just
					// set to it.
					if (PhoneData.INDEX_BANNER < layout.getChildCount()
							&& PhoneData.isLoad.get(PhoneData.currentUrl) != null
							&& PhoneData.isLoad.get(PhoneData.currentUrl)) {
						setVisibility(View.INVISIBLE);
						// 添加展示统计
						new StatisticsHttp(context).doStatistics(dataMap.get(
								"AdId").toString(), PhoneData.SHOW,
								String.valueOf(BaiChuanBannerView.adsize));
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
