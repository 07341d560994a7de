/*
 * Fetches image bytes over HTTP and decodes them. A failed fetch or undecodable data gives null.
 */
package com.brabenor.baichuansdk.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brabenor.baichuansdk.http.impl.FetchCommonHttpImpl;

/**
 * 
 *从网络下载图片
 */
public class ImageFromHttp {

	/**
	 * 下载失败时返回null
	 */
	public static Bitmap downloadBitmap(String url) {
		byte[] data = new FetchCommonHttpImpl(null).fetchBytes(url, null);
		return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
	}
}
