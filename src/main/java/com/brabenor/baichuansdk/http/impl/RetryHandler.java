/*
 * Tells the HTTP client to retry after any IOException while the count of failed executions is at
 * most retryCount. With retryCount 3, a request runs at most 4 times, whatever the exception type.
 */
package com.brabenor.baichuansdk.http.impl;

import java.io.IOException;

import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.protocol.HttpContext;

/**
 * Retries a failed request up to the given count.
 */
public class RetryHandler implements HttpRequestRetryHandler {
	private int retryCount;

	public RetryHandler(int retryCount) {
		this.retryCount = retryCount;
	}

	@Override
	public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
		return executionCount <= retryCount;
	}
}
