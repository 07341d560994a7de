/*
 * Fetches a GIF's bytes over HTTP with a context-less FetchCommonHttpImpl and no extra parameters.
 */
package com.brabenor.baichuan.gif.http;

import com.brabenor.baichuansdk.http.impl.FetchCommonHttpImpl;

/**
 * 
 *从网络下载GIF
 */
public class GifFromHttp {

	/**
	 * 下载失败时返回null
	 */
	public static byte[] downloadGif(String url) {
		return new FetchCommonHttpImpl(null).fetchBytes(url, null);
	}
}
