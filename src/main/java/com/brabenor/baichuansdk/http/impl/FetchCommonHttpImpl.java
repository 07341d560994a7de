/*
 * Performs HTTP requests through the shared client from HttpConnectionManager and hands each
 * response to a StatusHandlerImpl, which decides whether the body is read. A null parameter map
 * means GET and a non-null one means a form POST. fetchString then decodes the bytes as GB2312,
 * while fetchFile also writes them to a file. Errors are printed and turned into a null result,
 * and the request is aborted so its pooled connection is released.
 */
package com.brabenor.baichuansdk.http.impl;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.brabenor.baichuansdk.data.IOUtils;
import com.brabenor.baichuansdk.http.FetchCommonHttp;
import com.brabenor.baichuansdk.http.StatusHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class FetchCommonHttpImpl implements FetchCommonHttp {
	private AbstractHttpClient httpClient;
	private Context context;
	/**
	 * Public and replaceable; it also supplies the file name and folder used by fetchFile.
	 */
	public StatusHandler statusHandler;

	public FetchCommonHttpImpl(Context context) {
		this.context = context;
		// Every instance shares the one client and its connection pool.
		httpClient = HttpConnectionManager.getInstance().getHttpClient();
		statusHandler = new StatusHandlerImpl(context);

	}

	@Override
	public String fetchString(String url, Map<String, String> params) {
		String responseStr = null;
		byte[] httpEntity = null;
		if (params == null) {
			System.out.println("=======geturl=====>>" + url);
			httpEntity = fetchGet(url);
		} else {
			System.out.println("=======posturl=====>>" + url);
			httpEntity = fetchPost(url, params);
		}

		if (httpEntity == null) {
			Log.v("CommonHttpFetchImpl", "content is null");
			responseStr = null;
		} else {
			try {
				// The bytes are decoded as GB2312; if decoding throws, the trace is printed and
				// null is returned.
				responseStr = new String(httpEntity, "GB2312");
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		return responseStr;
	}

	@Override
	public byte[] fetchBytes(String url, Map<String, String> params) {
		// Same GET or POST choice as fetchString, but the bytes are returned undecoded.
		return params == null ? fetchGet(url) : fetchPost(url, params);
	}

	/**
	 * GET the file and save it to getFilePath() (else the cache folder), named by the response's
	 * attachment;filename= header, else by the URL's last segment.
	 */
	@Override
	public byte[] fetchFile(String url, Map<String, ?> params) {
		HttpGet method = new HttpGet(url);
		byte[] httpEntity = null;
		try {
			HttpResponse response = httpClient.execute(method);
			// Null here, for example on a non-200 status, means no file is written and null is
			// returned.
			httpEntity = statusHandler.handleStatus(method, response, url, params);
			if (httpEntity != null) {
				String fileName = statusHandler.getFileName(response);
				if (fileName == null) {
					fileName = Uri.parse(url).getLastPathSegment();
				}
				String filePath = statusHandler.getFilePath();
				File dir = filePath == null ? context.getCacheDir() : new File(filePath);
				dir.mkdirs();
				FileOutputStream out = new FileOutputStream(new File(dir, fileName));
				try {
					out.write(httpEntity);
				} finally {
					IOUtils.closeQuietly(out);
				}
			}
		} catch (IOException e) {
			// Aborting releases the connection; a failed file write also lands here, so the caller
			// gets null even when a response arrived.
			method.abort();
			e.printStackTrace();
			httpEntity = null;
		}
		return httpEntity;
	}

	@Override
	public StatusHandler getStatusHandler() {
		return statusHandler;
	}

	protected byte[] fetchGet(String urlStr) {
		byte[] httpEntity = null;
		HttpUriRequest method = null;

		try {
			method = new HttpGet(urlStr);
			// Timeouts are set on this request only: 5 s to connect and 60 s between socket reads.
			HttpParams httpParameters = new BasicHttpParams();
			// 设置连接超时和 Socket 超时
			HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
			HttpConnectionParams.setSoTimeout(httpParameters, 60000);
			method.setParams(httpParameters);
			HttpResponse response = httpClient.execute(method);
			int responseCode = response.getStatusLine().getStatusCode();
			Log.v("CommonHttpFetchImpl", " get code is--" + responseCode);
			// Null params are passed; the handler returns the body, the no_login marker or null
			// depending on the status.
			httpEntity = statusHandler.handleStatus(method, response, urlStr, null);

		} catch (ClientProtocolException e) {
			method.abort();
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			method.abort();
		}

		return httpEntity;
	}

	protected byte[] fetchPost(String urlStr, Map<String, String> params) {
		byte[] httpEntity = null;
		HttpUriRequest request = null;

		try {
			request = new HttpPost(urlStr);
			HttpParams httpParameters = new BasicHttpParams();
			// 设置连接超时和 Socket 超时
			HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
			HttpConnectionParams.setSoTimeout(httpParameters, 60000);
			request.setParams(httpParameters);

			// Each map entry becomes one form field, sent URL-encoded in UTF-8 as the POST body.
			if (params != null) {
				List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
				for (Map.Entry<String, String> entry : params.entrySet()) {

					paramsList.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));

				}
				((HttpPost) request).setEntity(new UrlEncodedFormEntity(paramsList, "UTF-8"));
			}

			HttpResponse response = httpClient.execute(request);
			int responseCode = response.getStatusLine().getStatusCode();
			Log.v("CommonHttpFetchImpl", " post code is--" + responseCode);
			httpEntity = statusHandler.handleStatus(request, response, urlStr, params);

		} catch (Exception e) {
			// request is null only if constructing the HttpPost threw, so there is nothing to
			// abort.
			if (request != null) {
				request.abort();
			}
			e.printStackTrace();
		}

		return httpEntity;
	}

}
