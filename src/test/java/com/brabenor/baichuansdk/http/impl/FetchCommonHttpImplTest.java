/*
 * Tests FetchCommonHttpImpl against local servers: an HttpServer whose path picks the status code
 * and whose body echoes the method and request body in GB2312, and a raw socket server that drops
 * connections. Together they cover method choice, status handling, retries and file downloads,
 * including where a file is saved and under which name. Each test gets new fields, so the client
 * instance is never shared between tests.
 */
package com.brabenor.baichuansdk.http.impl;

import static org.junit.Assert.*;

import android.content.Context;

import com.brabenor.baichuansdk.data.IOUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.AdServer;

@RunWith(RobolectricTestRunner.class)
public class FetchCommonHttpImplTest {
	private HttpServer server;
	private String url;
	private Context context = RuntimeEnvironment.getApplication();
	private FetchCommonHttpImpl http = new FetchCommonHttpImpl(context);

	@Before
	public void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// /N answers status N with the method and the request body; /gzip claims a gzip body
		server.createContext("/", exchange -> {
			// The path after the leading slash is read as the status code to answer with, for
			// example /404 answers 404.
			String path = exchange.getRequestURI().getPath().substring(1);
			byte[] body = (exchange.getRequestMethod() + " " + new String(
					IOUtils.toBytes(exchange.getRequestBody()), StandardCharsets.UTF_8) + " 中文")
					.getBytes("GB2312");
			if (path.equals("gzip")) {
				// The header claims gzip but the body is plain, so the client's read fails and
				// fetchString returns null.
				exchange.getResponseHeaders().add("Content-Encoding", "gzip");
				path = "200";
			}
			exchange.sendResponseHeaders(Integer.parseInt(path), body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void getWithoutParamsPostWithThem() {
		// Null params send a GET; any map, even an empty one, sends a POST whose body is the
		// encoded params.
		assertEquals("GET  中文", http.fetchString(url + "200", null));
		assertEquals("POST a=b 中文", http.fetchString(url + "200", Collections.singletonMap("a", "b")));
		assertEquals("POST  中文", http.fetchString(url + "200", Collections.emptyMap()));
		// fetchBytes returns the body's raw bytes without decoding them.
		assertArrayEquals("GET  中文".getBytes(java.nio.charset.Charset.forName("GB2312")),
				http.fetchBytes(url + "200", null));
		assertSame(http.statusHandler, http.getStatusHandler());
	}

	@Test
	public void statusDecidesTheBody() {
		// Status 2303 maps to the string "no_login" rather than to the body.
		assertEquals("no_login", http.fetchString(url + "2303", null));
		assertNull(http.fetchString(url + "404", null));
		assertNull(http.fetchString(url + "500", Collections.singletonMap("a", "b")));
		assertNull(http.fetchString(url + "gzip", null));
		// This last request checks that the unread error responses did not leave the client unable
		// to make another request.
		assertEquals("the unread answers gave their connections back", "GET  中文", http.fetchString(url + "200", null));
	}

	/** A server that drops the first `drops` connections, then answers "ok"; returns its URL. */
	private String dropping(int drops, int[] connections) throws Exception {
		ServerSocket socket = new ServerSocket(0, 5, java.net.InetAddress.getByName("127.0.0.1"));
		new Thread(() -> {
			try {
				while (true) {
					Socket client = socket.accept();
					// The first `drops` connections are closed without a response; later ones
					// receive a minimal 200 with body "ok".
					if (++connections[0] > drops) {
						client.getOutputStream().write(
								"HTTP/1.1 200 OK\r\nContent-Length: 2\r\nConnection: close\r\n\r\nok".getBytes());
					}
					// The pause before closing keeps the dropped connection open briefly before
					// the client sees it end.
					Thread.sleep(50);
					client.close();
				}
			} catch (Exception e) {
			}
		}).start();
		return "http://127.0.0.1:" + socket.getLocalPort() + "/";
	}

	@Test
	public void retriesAFailedRequestTwice() throws Exception {
		int[] connections = new int[1];
		assertEquals("ok", http.fetchString(dropping(2, connections), null));
		// Two drops plus one success take three connections: the first attempt and two retries.
		assertEquals(3, connections[0]);

		int[] more = new int[1];
		assertNull(http.fetchString(dropping(3, more), null));
		// Three drops exhaust all three attempts, so the client gives up and returns null.
		assertEquals(3, more[0]);
	}

	@Test
	public void fetchFileSavesUnderTheGivenOrUrlName() throws Exception {
		AdServer ads = AdServer.start(0);
		try {
			byte[] apk = http.fetchFile(ads.url() + "/app.apk?x=1", null);
			assertEquals(197, apk.length);
			// Without a configured directory the file goes to the cache dir, named after the URL
			// path with the query removed.
			assertEquals(197, new File(context.getCacheDir(), "app.apk").length());

			File dir = new File(context.getFilesDir(), "downloads");
			// A status handler built with a directory makes later downloads save there instead.
			http.statusHandler = new StatusHandlerImpl(context, dir.getPath());
			byte[] png = http.fetchFile(ads.url() + "/ad.png", null);
			assertEquals(png.length, new File(dir, "ad.png").length());
			// A failed download returns null and leaves no file behind.
			assertNull(http.fetchFile(ads.url() + "/gone.png", null));
			assertFalse(new File(dir, "gone.png").exists());
		} finally {
			ads.stop();
		}
	}
}
