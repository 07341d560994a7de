/*
 * Builds the start screen. A JavaScript-enabled WebView loads the list page, whose address comes
 * from a system property, and every navigation inside it goes to VideoWebView instead, with the
 * target URL in the "URL" extra. The loading view is hidden once a page finishes. The ad manager
 * is initialised with a publisher ID and key from system properties, and then a 320x50 banner is
 * created, given a listener that only logs, and added to its layout.
 */
package cn.evrelin.android.gvb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brabenor.baichuansdk.BaiChuanAdManager;
import com.brabenor.baichuansdk.listener.BannerViewListener;
import com.brabenor.baichuansdk.phonedata.BaiChuanAdView;
import com.brabenor.baichuansdk.view.BaiChuanBannerView;

/**
 * The start: the list of videos (a web page) with the ad banner under it. A video link tapped in
 * the list opens VideoWebView.
 */
public class MainActivity extends Activity {

	private static final String TAG = "MainActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_list_layout);

		final View loadingView = findViewById(R.id.loading_view_id);
		WebView webview = findViewById(R.id.video_list_webview_id);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// This runs each time a page finishes, but in practice only the list page loads
				// here, because every further navigation is taken over below.
				loadingView.setVisibility(View.GONE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Intent intent = new Intent(MainActivity.this, VideoWebView.class);
				intent.putExtra("URL", url);
				startActivity(intent);
				// Returning true keeps this WebView on the list page while the link opens in the
				// other activity.
				return true;
			}
		});
		// 设置（系统属性）：视频列表页地址、发布商ID与key
		webview.loadUrl(System.getProperty("gvb.list.url", "http://127.0.0.1/list.html"));

		// When the properties are not set, empty strings are passed as the ID and the key.
		BaiChuanAdManager.getInstance(this).init(System.getProperty("gvb.publishid", ""),
				System.getProperty("gvb.key", ""));
		BaiChuanBannerView bannerView = new BaiChuanBannerView(this, BaiChuanAdView.AD_SIZE_320X50);
		bannerView.setAdListener(m_BannerViewListener);
		((ViewGroup) findViewById(R.id.baichuan_ad_layout_id)).addView(bannerView);
	}

	private BannerViewListener m_BannerViewListener = new BannerViewListener() {
		@Override
		public void onReceivedAd(View adView) {
			Log.d(TAG, "onReceivedAd");
		}

		@Override
		public void onClickAd(View adView) {
			Log.d(TAG, "onClickAd");
		}
	};
}
