/*
 * Decides from the HTTP status whether a response body is read, and extracts file details for
 * downloads. handleStatus reads the whole body only for status 200 without gzip encoding. It
 * returns the text no_login for status 2303, and otherwise aborts the request and returns null.
 * The folder comes from the constructor, where null lets the caller pick a default.
 */
package com.brabenor.baichuansdk.http.impl;

import android.content.Context;

import com.brabenor.baichuansdk.data.IOUtils;
import com.brabenor.baichuansdk.http.HttpStatusCode;
import com.brabenor.baichuansdk.http.StatusHandler;

import java.io.InputStream;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;

public class StatusHandlerImpl implements StatusHandler {

	private static final int NOT_MODIFY_STATUS_CODE = 304;
	private static final int SUCCESS_STATUS_CODE = 200;
	private static final int FAIL_STATUS_CODE = 500;
	public Context context;
	private String filePath;

	public static final String ERROR_ACTION = "com.dzart.android.action.ERROR_ACTION";
	private static final String MD5_CODE = "md5Coder";
	private static final String CONTENT_TYPE = "application/x-download;charset=UTF-8";
	public static final String FILE_NAME = "attachment;filename=";
	public static final String PERCENTPROGRESS = "percent";

	private static final String GZIP_ENCODE = "gzip";

	public StatusHandlerImpl(Context context) {
		this(context, null);
	}

	public StatusHandlerImpl(Context context, String filePath) {
		this.context = context;
		// Null when built from the one-argument constructor.
		this.filePath = filePath;

	}

	@Override
	public byte[] handleStatus(final HttpUriRequest request, HttpResponse response, String absUrl,
			Map<String, ?> params) {

		byte[] entity = null;
		System.out.println("-----访问状态----->>>" + response.getStatusLine().getStatusCode());
		switch (response.getStatusLine().getStatusCode()) {
		case SUCCESS_STATUS_CODE:
			// Reading drains and closes the content stream, which returns the connection to the
			// pool.
			if (!isGzip(response)) {
				entity = IOUtils.toBytes(getContent(response));
			} else {
				// the unread body would hold the pooled connection
				request.abort();
			}

			break;
		// 未授权访问时返回"no_login"
		case HttpStatusCode.UNAUTHORIZED_ACCESS:
			entity = "no_login".getBytes();
			// 直接中断请求
			request.abort();
			break;
		default:
			request.abort();
			break;
		}

		return entity;
	}

	private boolean isGzip(HttpResponse response) {
		boolean gzip = false;
		Header[] contentEncoders = response.getHeaders("Content-Encoding");
		for (Header header : contentEncoders) {
			// Only an exact, case-sensitive gzip header value counts; any other encoding is read
			// as is.
			if (GZIP_ENCODE.equals(header.getValue())) {
				gzip = true;
				break;
			}
		}
		return gzip;
	}

	private InputStream getContent(HttpResponse response) {
		InputStream instream = null;
		try {
			// getting contents from the stream
			HttpEntity entity = response.getEntity();
			if (entity == null) {
				return null;
			}
			instream = entity.getContent();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return instream;
	}

	@Override
	public long getContentLength(HttpResponse response) {
		HttpEntity entity = response.getEntity();
		// 0 when there is no entity; otherwise the entity's own value, which HttpCore reports as
		// negative when the length is unknown.
		return entity == null ? 0 : entity.getContentLength();
	}

	/**
	 * The name given by a Content-Disposition "attachment;filename=" header, else null.
	 */
	@Override
	public String getFileName(HttpResponse response) {
		Header header = response.getFirstHeader("Content-Disposition");
		// The marker must appear exactly, with no space after the semicolon; for example
		// attachment;filename="a.apk" yields a.apk once the quotes are removed and the rest is
		// trimmed.
		if (header == null || header.getValue().indexOf(FILE_NAME) < 0) {
			return null;
		}
		String value = header.getValue();
		return value.substring(value.indexOf(FILE_NAME) + FILE_NAME.length()).replace("\"", "").trim();
	}

	@Override
	public String getFilePath() {
		return filePath;
	}
}
