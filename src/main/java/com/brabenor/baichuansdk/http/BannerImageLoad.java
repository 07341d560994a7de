/*
 * Extends ImageLoad so that each shown banner image records its URL as loaded in PhoneData.isLoad.
 * The view is made visible only when its URL is the banner's current one.
 */
package com.brabenor.baichuansdk.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.brabenor.baichuansdk.phonedata.PhoneData;

/**
 * ImageLoad for the banner's image ads: marks each loaded URL in PhoneData.isLoad and shows the
 * view of the current ad, which starts the banner's rotation.
 */
public class BannerImageLoad extends ImageLoad {

	public BannerImageLoad(Context context) {
		super(context);
	}

	@Override
	protected void showImage(String url, ImageView imageView, Bitmap bitmap) {
		super.showImage(url, imageView, bitmap);
		// The URL is recorded even when its image is not the current one, so a later rotation step
		// can move to it.
		PhoneData.isLoad.put(url, true);
		if (PhoneData.currentUrl.equals(url)) {
			imageView.setVisibility(View.VISIBLE);
		}
	}
}
