/*
 * Turns an HTTP response into body bytes and supplies the download folder, file name and content
 * length for file fetches.
 */
package com.brabenor.baichuansdk.http;

import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;

public interface StatusHandler {
	public byte[] handleStatus(HttpUriRequest request, HttpResponse response, String absUrl, Map<String, ?> params);
	public String getFilePath();
	public long getContentLength(HttpResponse response);
	public String getFileName(HttpResponse response);
}
