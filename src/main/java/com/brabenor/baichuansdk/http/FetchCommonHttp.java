package com.brabenor.baichuansdk.http;

import java.util.Map;

/**
 * 用来获取文本，流，字符对象
 */


public interface FetchCommonHttp {
	
	/**
	 * 获取字符串信息
	 * @param url 需要请求的URL
	 * @param params 需要请求的参数，其中可以是字符串或流类型
	 * @return 返回的数据字符串
	 */
	public String fetchString(String url, Map<String, String> params);
	
	/**
	 * 获取原始响应数据
	 */
	public byte[] fetchBytes(String url, Map<String, String> params);
	
	/**
	 * 下载文件到本地
	 * @param params 需要请求的参数，其中可以是字符串或流类型
	 */
	public byte[] fetchFile(String url, Map<String, ?> params);

	/**
	 * 获取通用http协议状态处理对象
	 */
	public StatusHandler getStatusHandler();

}
