/*
 * Exercises the ad SDK end to end against a local AdServer: banner rotation and clicks,
 * interstitial turns and stale or expired entries, splash caching and timing, the ad browser page
 * and statistics queries. Each test calls init() first, because the banner, interstitial and
 * splash paths read the device data and keys it fills in. Results are observed through listener
 * events collected in order, through the server's recorded query strings and through the shared
 * PhoneData statics. Waits on background loads go through Hosts.until.
 */
package com.brabenor.baichuansdk;

import static com.brabenor.baichuansdk.Hosts.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.brabenor.baichuansdk.http.impl.StatisticsHttp;
import com.brabenor.baichuansdk.listener.BannerViewListener;
import com.brabenor.baichuansdk.listener.SplashAdListener;
import com.brabenor.baichuansdk.phonedata.BaiChuanAdView;
import com.brabenor.baichuansdk.phonedata.PhoneData;
import com.brabenor.baichuansdk.view.BaiChuanBannerView;
import com.brabenor.baichuansdk.view.BaiChuanSplashView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.AdServer;

@RunWith(RobolectricTestRunner.class)
public class BaiChuanAdsTest {
	private AdServer server;
	private Activity activity;
	/**
	 * Listener callbacks are appended here in the order they arrive, so tests can check both
	 * presence and order.
	 */
	private final List<String> events = new ArrayList<>();

	@Before
	public void start() throws Exception {
		server = Hosts.startAdServer();
		// A plain Activity is enough as host; it receives the views and records the intents the
		// SDK starts.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void stop() {
		server.stop();
	}

	private void init() {
		// "p1" and "k1" become the publishid and Key fields of every statistics query, as the last
		// test checks.
		BaiChuanAdManager.getInstance(activity).init("p1", "k1");
	}

	private boolean visited(String part) {
		// Matches by substring against any full query string the server has recorded.
		return server.visits().stream().anyMatch(v -> v.contains(part));
	}

	@Test
	public void initFillsDeviceDataAndScreen() {
		// getInstance needs a real context; null makes it throw NullPointerException.
		assertThrows(NullPointerException.class, () -> BaiChuanAdManager.getInstance(null));
		init();
		for (String value : new String[] { PhoneData.macString, PhoneData.versionString,
				PhoneData.deviceName, PhoneData.deviceId }) {
			assertFalse(value.isEmpty());
		}
		assertTrue(PhoneData.WIDTH > 0 && PhoneData.HEIGHT > 0);
		assertNotNull(PhoneData.imageLoad);
	}

	@Test
	public void bannerShowsTurnsAndOpensAds() throws Exception {
		init();
		BaiChuanBannerView banner = new BaiChuanBannerView(activity, BaiChuanAdView.AD_SIZE_320X50);
		banner.setAdListener(new BannerViewListener() {
			public void onReceivedAd(View adView) {
				events.add("received " + banner.indexOfChild(adView));
			}

			public void onClickAd(View adView) {
				events.add("click");
			}
		});
		activity.setContentView(banner);
		until(() -> events.contains("received 0"));
		// The server offers one more ad than survive; three children remain after the expired one
		// is dropped.
		assertEquals("the expired ad is dropped", 3, banner.getChildCount());
		// Only the current ad is visible; the others are added but kept INVISIBLE until their
		// turn.
		assertEquals(View.INVISIBLE, banner.getChildAt(1).getVisibility());
		WebView page = (WebView) banner.getChildAt(2);
		assertEquals(server.url() + "/page.html", shadowOf(page).getLastLoadedUrl());
		// Reporting the page as finished marks that URL as loaded in PhoneData.isLoad, which the
		// rotation reads.
		shadowOf(page).getWebViewClient().onPageFinished(page, server.url() + "/page.html");
		assertTrue(PhoneData.isLoad.get(server.url() + "/page.html"));

		// When the second ad takes its turn the first is hidden, and a show statistic with
		// actiontype=1 goes out.
		until(() -> events.contains("received 1"));
		assertEquals(View.INVISIBLE, banner.getChildAt(0).getVisibility());
		until(() -> visited("adid=101&actiontype=1&adType=28"));
		until(() -> events.contains("received 2"));
		// A lastIndexOf above 0 means "received 0" came a second time, so the rotation wrapped
		// back to the first ad.
		until(() -> events.lastIndexOf("received 0") > 0);
		until(() -> visited("adid=104&actiontype=1&adType=28"));

		// Clicking the first ad opens AdBrowser with its page URL and AdId, calls onClickAd and
		// sends actiontype=2.
		banner.getChildAt(0).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(AdBrowser.class.getName(), intent.getComponent().getClassName());
		assertEquals(server.url() + "/page.html", intent.getStringExtra("url"));
		assertEquals("101", intent.getStringExtra("AdId"));
		assertTrue(events.contains("click"));
		until(() -> visited("adid=101&actiontype=2&adType=28"));

		// The second child opens its link with ACTION_VIEW instead of AdBrowser.
		banner.getChildAt(1).performClick();
		intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(server.url() + "/app.apk", intent.getDataString());
	}

	@Test
	public void bannerWaitsForALateAdAndNeedsNoListener() throws Exception {
		init();
		// This banner is never attached to a window, so it never gets any children.
		BaiChuanBannerView noList = new BaiChuanBannerView(activity, BaiChuanAdView.AD_SIZE_FILE);
		BaiChuanBannerView banner = new BaiChuanBannerView(activity, BaiChuanAdView.AD_SIZE_468X60);
		activity.setContentView(banner);
		until(() -> banner.getChildCount() == 3 && banner.getChildAt(1).getVisibility() == View.VISIBLE);
		String late = server.url() + "/page.html?402";
		// PhoneData.currentUrl names the ad whose turn it is; the late ad only counts as loaded
		// once its page finishes.
		until(() -> PhoneData.currentUrl.equals(late));
		WebView page = (WebView) banner.getChildAt(1);
		shadowOf(page).getWebViewClient().onPageFinished(page, late);
		// Waits until either neighbour is shown, meaning the late ad's turn has ended.
		until(() -> banner.getChildAt(0).isShown() || banner.getChildAt(2).isShown());
		assertEquals("the late ad's turn ends at the next ad", View.VISIBLE, banner.getChildAt(2).getVisibility());
		banner.getChildAt(2).performClick();
		assertEquals(server.url() + "/app.apk", shadowOf(activity).getNextStartedActivity().getDataString());
		assertEquals(0, noList.getChildCount());
	}

	@Test
	public void interstitialShowsAdsInTurn() throws Exception {
		init();
		BaiChuanAdManager manager = BaiChuanAdManager.getInstance(activity);
		manager.loadInterstitialAds(BaiChuanAdView.AD_SIZE_300X250);
		// The 300x250 list from the server holds two entries, stored in
		// PhoneData.screenListContents.
		until(() -> PhoneData.screenListContents.size() == 2);

		// Showing starts AdBrowser on the host; the test builds that activity from the recorded
		// intent to inspect it.
		manager.showInterstitialAds();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		Activity browser = Robolectric.buildActivity(AdBrowser.class, intent).setup().get();
		// The ad frame is two levels under the content view; its first child is the ad image, its
		// second a close image.
		ViewGroup frame = (ViewGroup) ((ViewGroup) ((ViewGroup) browser
				.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		ImageView image = (ImageView) frame.getChildAt(0);
		// The image's tag is its source URL, which carries the ad id 201.
		assertEquals(server.url() + "/ad.png?201", image.getTag());
		until(() -> image.getDrawable() != null);
		assertNotNull(((ImageView) frame.getChildAt(1)).getDrawable());
		until(() -> visited("adid=201&actiontype=1&adType=29"));

		// Clicking the image opens the ad page with ACTION_VIEW and sends actiontype=3 for adType
		// 29.
		image.performClick();
		assertEquals(server.url() + "/page.html", shadowOf(browser).getNextStartedActivity().getDataString());
		until(() -> visited("adid=201&actiontype=3&adType=29"));
		// The close image finishes the browser.
		frame.getChildAt(1).performClick();
		assertTrue(browser.isFinishing());

		// Each show advances the index by one and wraps at the list's end: 1, then 0 again.
		manager.showInterstitialAds();
		assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra("index", -1));
		manager.showInterstitialAds();
		assertEquals(0, shadowOf(activity).getNextStartedActivity().getIntExtra("index", -1));

		manager.showInterstitialAds();
		// The intent is kept while the list is replaced by a shorter one; the test only needs
		// building AdBrowser from it to finish without an exception.
		Intent stale = shadowOf(activity).getNextStartedActivity();
		manager.loadInterstitialAds(BaiChuanAdView.AD_SIZE_768X1024);
		until(() -> PhoneData.screenListContents.size() == 1);
		Robolectric.buildActivity(AdBrowser.class, stale).setup();
	}

	@Test
	public void interstitialSkipsAnExpiredAdAndWraps() throws Exception {
		init();
		BaiChuanAdManager manager = BaiChuanAdManager.getInstance(activity);
		manager.loadInterstitialAds(BaiChuanAdView.AD_SIZE_480X700);
		until(() -> PhoneData.screenListContents.size() == 3);
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < 5; i++) {
			manager.showInterstitialAds();
			Intent intent = shadowOf(activity).getNextStartedActivity();
			Robolectric.buildActivity(AdBrowser.class, intent).setup();
			shown.add(PhoneData.screenListContents.get(intent.getIntExtra("index", -1)).get("AdId").toString());
		}
		// Of three loaded entries only 331 and 332 are shown, alternating, over five shows.
		assertEquals("[331, 332, 331, 332, 331]", shown.toString());

		manager.loadInterstitialAds(BaiChuanAdView.AD_SIZE_768X1024);
		until(() -> PhoneData.screenListContents.size() == 1);
		manager.showInterstitialAds();
		// With its only entry expired, the list is emptied and no activity is started.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(PhoneData.screenListContents.isEmpty());
	}

	private BaiChuanSplashView splashView(int adSize) {
		BaiChuanSplashView splash = new BaiChuanSplashView(activity, adSize);
		splash.setSplashAdListener(new SplashAdListener() {
			public void onSplashPresent() {
				events.add("present");
			}

			public void onSplashDismiss() {
				events.add("dismiss");
			}

			public void onSplashLoadFailed() {
				// The label records whether the failure was reported on the main thread; the
				// failure test expects "failed".
				events.add(Looper.myLooper() == Looper.getMainLooper() ? "failed" : "failed off the main thread");
			}
		});
		return splash;
	}

	@Test
	public void splashCachesShowsAndDismisses() throws Exception {
		init();
		BaiChuanSplashView splash = splashView(BaiChuanAdView.AD_SIZE_640X1136);
		// The splash is not ready right after construction; it becomes ready once its ad has been
		// loaded and cached.
		assertFalse(splash.isSplashAdReady());
		until(() -> splash.isSplashAdReady());

		View adContent = new View(activity);
		adContent.setVisibility(View.GONE);
		splash.splash(activity, adContent);
		assertEquals(View.VISIBLE, adContent.getVisibility());
		assertNotNull(adContent.getBackground());
		assertEquals("[present]", events.toString());
		// The splash is dismissed exactly 5000 ms of looper time after it is presented, not at
		// 4900 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
		assertEquals(1, events.size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("[present, dismiss]", events.toString());

		splash.splash(activity, adContent);
		// A click during the second splash still leads to exactly one dismiss within 6 s; no extra
		// event is recorded.
		adContent.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals("[present, dismiss, present, dismiss]", events.toString());
	}

	@Test
	public void splashReportsAFailedLoad() throws Exception {
		init();
		BaiChuanSplashView splash = splashView(BaiChuanAdView.AD_SIZE_560X750);
		// The server's 560x750 answer makes the load fail, and the failure arrives on the main
		// thread.
		until(() -> events.contains("failed"));
		assertFalse(splash.isSplashAdReady());
	}

	@Test
	public void adPageLoadsDownloadsAndSkipsTel() throws Exception {
		init();
		// adType "web" shows the page in a WebView; AdId is sent with the statistic for a download
		// from that page.
		Intent intent = new Intent(activity, AdBrowser.class).putExtra("adType", "web")
				.putExtra("url", server.url() + "/page.html").putExtra("AdId", "101");
		Activity browser = Robolectric.buildActivity(AdBrowser.class, intent).setup().get();
		// The WebView sits three levels under the content view.
		WebView webView = (WebView) ((ViewGroup) ((ViewGroup) ((ViewGroup) browser
				.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0)).getChildAt(0);
		assertEquals(server.url() + "/page.html", shadowOf(webView).getLastLoadedUrl());

		WebViewClient client = shadowOf(webView).getWebViewClient();
		// A tel: link is consumed (true) and the WebView stays on the ad page.
		assertTrue(client.shouldOverrideUrlLoading(webView, "tel:10086"));
		assertEquals(server.url() + "/page.html", shadowOf(webView).getLastLoadedUrl());

		// A download is handed to ACTION_VIEW with the file URL and reported as actiontype=3 for
		// adType 28.
		shadowOf(webView).getDownloadListener().onDownloadStart(server.url() + "/app.apk", "", "",
				"application/vnd.android.package-archive", 197);
		assertEquals(server.url() + "/app.apk", shadowOf(browser).getNextStartedActivity().getDataString());
		until(() -> visited("adid=101&actiontype=3&adType=28"));
	}

	@Test
	public void statisticsSendEveryFieldAndDropIncompleteDevices() throws Exception {
		init();
		String deviceId = PhoneData.deviceId;
		// With an empty deviceId the statistic for ad 9 is dropped; only the one for ad 8 reaches
		// the server.
		PhoneData.deviceId = "";
		new StatisticsHttp(activity).doStatistics("9", "2", "28");
		PhoneData.deviceId = deviceId;
		new StatisticsHttp(activity).doStatistics("8", "2", "28");
		until(() -> server.visits().size() == 1);
		// Fields come in this fixed order, with the publish id and key from init() at the two
		// ends.
		assertEquals("publishid=p1&macadress=" + PhoneData.macString + "&ipaddress=" + PhoneData.ipString
				+ "&devicename=" + PhoneData.deviceName + "&deviceversion=" + PhoneData.versionString
				+ "&adid=8&actiontype=2&adType=28&deviceid=" + deviceId + "&Key=k1", server.visits().get(0));

		// A device name containing a space is URL-encoded as %20 in the query.
		PhoneData.deviceName = "Pixel 8";
		// The same StatisticsHttp object can send more than one statistic.
		StatisticsHttp twice = new StatisticsHttp(activity);
		twice.doStatistics("7", "1", "28");
		twice.doStatistics("6", "1", "28");
		until(() -> visited("devicename=Pixel%208&deviceversion=" + PhoneData.versionString + "&adid=7&")
				&& visited("adid=6&"));
	}
}
