/*
 * Builds one process-wide Apache HttpClient when the class loads and hands it out through
 * getInstance. The client pools connections in a thread-safe manager, registering plain http on
 * port 80 and https on 443. A background IdleConnectionEvictor thread prunes that pool every ten
 * seconds. If setup throws, the trace is printed and getHttpClient returns null.
 */
package com.brabenor.baichuansdk.http.impl;

import java.util.concurrent.TimeUnit;

import org.apache.http.HttpVersion;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpConnectionManager {
	private static HttpConnectionManager singleton;
	private AbstractHttpClient httpClient;
	private ClientConnectionManager cm = null;
	private HttpParams params = null;

	private IdleConnectionEvictor connEvictor = null;

	static {
		singleton = new HttpConnectionManager();
	}

	private HttpConnectionManager() {

		try {
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			SchemeRegistry sr = new SchemeRegistry();
			sr.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			sr.register(new Scheme("https", sf, 443));

			params = new BasicHttpParams();
			// Requests use HTTP/1.1, send Expect: 100-continue and default to UTF-8 content.
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setUseExpectContinue(params, true);
			HttpProtocolParams.setContentCharset(params, "UTF-8");
			// 设置连接池大小
			ConnManagerParams.setMaxTotalConnections(params, 50);

			// 设置连接管理器
			cm = new ThreadSafeClientConnManager(params, sr);
			httpClient = new DefaultHttpClient(cm, params);

			httpClient.setHttpRequestRetryHandler(new RetryHandler(2));

			connEvictor = new IdleConnectionEvictor(cm);
			connEvictor.start();

		} catch (Exception e) {

			e.printStackTrace();

		}

	}
	
	public static HttpConnectionManager getInstance(){
		return singleton;
	}

	public AbstractHttpClient getHttpClient() {
		return httpClient;
	}

	public AbstractHttpClient getNewHttpClient() {
		// A separate client object that shares the same pool and parameters, so its connections
		// count against the same limit of 50.
		return new DefaultHttpClient(cm, params);
	}

	public HttpParams getParams() {
		return params;
	}

	public void shutdown() throws InterruptedException {
		// Waits 20 seconds before stopping the evictor and closing the pool, so the caller of
		// shutdown blocks at least that long.
		Thread.sleep(20000);
		connEvictor.shutdown();
		connEvictor.join();
		cm.shutdown();
	}

	/**
	 * Runs one pruning pass on demand, the same pass the evictor makes each cycle.
	 */
	public void clean() {
		// Close expired connections
		cm.closeExpiredConnections();
		// Close connections that have been idle longer than 5 sec
		cm.closeIdleConnections(5, TimeUnit.SECONDS);
	}

	public static class IdleConnectionEvictor extends Thread {
		private final ClientConnectionManager cm;
		private volatile boolean shutdown;

		public IdleConnectionEvictor(ClientConnectionManager cm) {
			this.cm = cm;
		}

		@Override
		public void run() {
			try {
				// The flag is volatile, so a value set from another thread is seen here; after a
				// wake-up one more pruning pass runs before the flag is checked.
				while (!shutdown) {
					synchronized (this) {
						wait(10 * 1000);
						// Close expired connections
						cm.closeExpiredConnections();
						// Close connections that have been idle longer than 5 sec
						cm.closeIdleConnections(5, TimeUnit.SECONDS);
					}
				}
			} catch (InterruptedException ex) {
				// terminate
			}
		}

		public void shutdown() {
			// Setting the flag first and then notifying wakes the thread from its ten-second wait
			// instead of letting it sleep out the timeout.
			shutdown = true;
			synchronized (this) {
				notifyAll();
			}
		}
	}
}
