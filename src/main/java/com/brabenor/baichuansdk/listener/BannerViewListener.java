/*
 * Banner callbacks; BaiChuanBannerView calls onClickAd before opening the clicked ad's target.
 */
package com.brabenor.baichuansdk.listener;

import android.view.View;

/**
 * 
 *banner条监听
 */
public interface BannerViewListener {
	
    void onReceivedAd(View adView);

    void onClickAd(View adView);
}
