/*
 * Drives MainActivity and VideoWebView under Robolectric against a local AdServer. Each test gets
 * a fresh server and cleared SDK state from Hosts.startAdServer, and the installer's static hook
 * is shut down afterwards. WebView callbacks are invoked by hand through the shadows, because
 * Robolectric's WebView loads nothing. Waits on background work go through Hosts.until, which
 * idles the main looper between checks.
 */
package cn.evrelin.android.gvb;

import static com.brabenor.baichuansdk.Hosts.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brabenor.baichuansdk.Hosts;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.AdServer;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	private AdServer server;

	@Before
	public void start() throws Exception {
		// startAdServer also clears the SDK's static lists, the manager singleton and its
		// preferences, so tests don't see each other's ads.
		server = Hosts.startAdServer();
	}

	@After
	public void stop() {
		server.stop();
		// Runs after every test so the installer's static state set up by a download does not
		// carry into the next test.
		KumiAppInstaller.onDestroy();
	}

	@Test
	public void startShowsListAndBannerAndOpensVideos() throws Exception {
		// Must be set before the activity is built, since the test expects this exact URL to be
		// the first page the list WebView loads.
		System.setProperty("gvb.list.url", server.url() + "/list.html");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		WebView list = activity.findViewById(R.id.video_list_webview_id);
		assertEquals(server.url() + "/list.html", shadowOf(list).getLastLoadedUrl());
		View loading = activity.findViewById(R.id.loading_view_id);
		assertEquals(View.VISIBLE, loading.getVisibility());
		WebViewClient client = shadowOf(list).getWebViewClient();
		// The loading view stays visible until the list page reports finished, then becomes GONE.
		client.onPageFinished(list, server.url() + "/list.html");
		assertEquals(View.GONE, loading.getVisibility());

		ViewGroup banner = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.baichuan_ad_layout_id)).getChildAt(0);
		// Waits up to 10 s of real time for the first banner ad view to appear and turn visible.
		until(() -> banner.getChildCount() > 0 && banner.getChildAt(0).getVisibility() == View.VISIBLE);

		// A true result means the app handles the link itself rather than letting the list WebView
		// navigate; it starts VideoWebView with the link in the "URL" extra.
		assertTrue(client.shouldOverrideUrlLoading(list, server.url() + "/video1.html"));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoWebView.class.getName(), intent.getComponent().getClassName());
		assertEquals(server.url() + "/video1.html", intent.getStringExtra("URL"));
	}

	/**
	 * Builds VideoWebView with the given URL in the "URL" extra and runs setup(), so the activity
	 * is already created, started and resumed.
	 */
	private ActivityController<VideoWebView> video(String url) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoWebView.class).putExtra("URL", url);
		return Robolectric.buildActivity(VideoWebView.class, intent).setup();
	}

	@Test
	public void videoPageLoadsBlanksAndGoesBack() {
		String url = server.url() + "/video1.html";
		ActivityController<VideoWebView> controller = video(url);
		WebView webView = controller.get().findViewById(R.id.video_webview_id);
		assertEquals(url, shadowOf(webView).getLastLoadedUrl());
		WebSettings settings = webView.getSettings();
		assertTrue(settings.getJavaScriptEnabled() && settings.getDomStorageEnabled());
		assertEquals(WebSettings.LOAD_NO_CACHE, settings.getCacheMode());
		// Pausing loads about:blank, so playback stops; resuming reloads the URL from the intent.
		controller.pause();
		assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
		controller.resume();
		assertEquals(url, shadowOf(webView).getLastLoadedUrl());

		controller.get().findViewById(R.id.back_button_id).performClick();
		// The back button finishes the activity rather than navigating inside the WebView.
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void onlyAFailedVideoUrlShowsTheErrorDialog() {
		String url = server.url() + "/video4.html";
		VideoWebView activity = video(url).get();
		WebView webView = activity.findViewById(R.id.video_webview_id);
		WebViewClient client = shadowOf(webView).getWebViewClient();
		// The failing URL differs from the page's own URL, so this error for a sub-resource must
		// not raise a dialog.
		client.onReceivedError(webView, -2, "sub", server.url() + "/missing.js");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// An error whose failing URL equals the page URL shows the dialog and blanks the WebView,
		// but the activity stays open until the user answers.
		client.onReceivedError(webView, -2, "not found", url);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发生错误", shadowOf(dialog).getTitle().toString());
		assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
		assertFalse(activity.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The finish happens from a posted callback, so the main looper must be idled before
		// isFinishing turns true.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void downloadOpensInstallerThenInstallFinishes() throws Exception {
		ActivityController<VideoWebView> controller = video(server.url() + "/video1.html");
		WebView webView = controller.get().findViewById(R.id.video_webview_id);
		// 197 is the length AdServer serves for app.apk; the size check below compares the saved
		// file against it.
		shadowOf(webView).getDownloadListener().onDownloadStart(server.url() + "/app.apk", "", "",
				"application/vnd.android.package-archive", 197);
		// A one-element array lets the lambda passed to until store the intent it found, since
		// locals captured by lambdas must be effectively final.
		Intent[] installer = new Intent[1];
		until(() -> (installer[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
		assertEquals("application/vnd.android.package-archive", installer[0].getType());
		File apk = new File(installer[0].getData().getPath());
		assertEquals(197, Files.size(apk.toPath()));

		// A pause and resume before the package is installed must not finish the activity.
		controller.pause().resume();
		assertFalse(controller.get().isFinishing());
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.app")));
		shadowOf(Looper.getMainLooper()).idle();
		controller.pause().resume();
		assertTrue(controller.get().isFinishing());
	}
}
