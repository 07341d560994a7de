/*
 * Full-screen activity that shows a single ad, with the layout chosen by the "adType" extra. A
 * value of "web" loads the "url" extra in a WebView. A value of "interstitial" shows the image ad
 * at the "index" position of PhoneData.screenListContents. Any other value finishes the activity
 * at once. Both layouts overlay a close image on the top-right corner that finishes the activity.
 * Statistics calls report a show when the interstitial is built, a click when its image is tapped
 * and a download started from the web page; each call uses adId and an ad-type value.
 */
package com.brabenor.baichuansdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.brabenor.baichuansdk.http.impl.StatisticsHttp;
import com.brabenor.baichuansdk.phonedata.BaiChuanAdView;
import com.brabenor.baichuansdk.phonedata.PhoneData;
import com.brabenor.baichuansdk.util.BaiChuanUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class AdBrowser extends Activity {
	private WebView webView;
	private String url;
	/**
	 * Only "web" and "interstitial" are acted on; both are read once in onCreate.
	 */
	private String adType;
	private int index;
	/**
	 * Starts from the "AdId" extra, but the interstitial path replaces it with the list entry's
	 * AdId before any statistic is sent.
	 */
	private String adId;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// With no extras, every field keeps its default: index is 0 and url stays unset.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			adId = bundle.getString("AdId");
			adType = bundle.getString("adType");
			index = bundle.getInt("index");
			url = bundle.getString("url");
		}

		if (adType.equals("web")) {
			showWebContentView();
		} else if (adType.equals("interstitial")) {
			showInterstitialContentView();
		} else {
			finish();
		}
	}

	private void showInterstitialContentView() {
		// An index that is not below the list size skips the whole build, so no content view is
		// set and the window stays empty.
		if (PhoneData.screenListContents.size() > index) {
			final Map<String, Object> dataMap = PhoneData.screenListContents
					.get(index);
			adId = dataMap.get("AdId").toString();
			RelativeLayout relativeLayout = new RelativeLayout(AdBrowser.this);
			LayoutParams layoutParams = new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ScaleType.FIT_XY);
			String urlString = dataMap.get("PhotoUrl").toString();
			imageView.setTag(urlString);
			// The task is queued first and then doTask is called to process the queue, so the
			// image appears once the load completes.
			PhoneData.imageLoad.addTask(urlString, imageView);
			PhoneData.imageLoad.doTask();

			imageView.setOnClickListener(new View.OnClickListener() {
				@SuppressWarnings("static-access")
				public void onClick(View v) {
					// Click statistic of type "3", tagged with the size last passed to
					// loadInterstitialAds. It is sent before the ad's ReturnUrl is handed to an
					// outside viewer through ACTION_VIEW.
					new StatisticsHttp(AdBrowser.this).doStatistics(adId, "3",
							String.valueOf(BaiChuanAdManager.interstitialAdsSize));
					Intent intent = new Intent(
							Intent.ACTION_VIEW,
							Uri.parse(dataMap.get("ReturnUrl").toString()));
					startActivity(intent);
				}
			});

			// The ad box is sized from screen width only and centred, e.g. WIDTH 720 gives 576 by
			// 864 pixels.
			RelativeLayout.LayoutParams reLayoutParams = new RelativeLayout.LayoutParams(
					PhoneData.WIDTH * 4 / 5, PhoneData.WIDTH * 6 / 5);
			reLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			FrameLayout frameLayout = new FrameLayout(this);
			FrameLayout.LayoutParams adLayoutParams = new FrameLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			adLayoutParams.gravity = Gravity.CENTER;
			// The ad image is inset 14dp on every side. The 34dp close button sits at the frame's
			// top-right corner, so 14dp of it lies outside the image and 20dp overlaps it.
			adLayoutParams.setMargins(
					BaiChuanUtils.getBaiChuanUtils(this).dp2px(this, 14),
					BaiChuanUtils.getBaiChuanUtils(this).dp2px(this, 14),
					BaiChuanUtils.getBaiChuanUtils(this).dp2px(this, 14),
					BaiChuanUtils.getBaiChuanUtils(this).dp2px(this, 14));

			ImageView cancelImageView = new ImageView(this);
			// If the asset cannot be opened, the error is only printed; the close view stays
			// without a picture but still finishes the activity on tap.
			try (InputStream in = getAssets().open("baichuan/baichuan_cannel.png")) {
				cancelImageView
						.setImageDrawable(new BitmapDrawable(
								BitmapFactory.decodeStream(in)));
			} catch (IOException e) {
				e.printStackTrace();
			}
			cancelImageView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
			FrameLayout.LayoutParams imglayoutParams = new FrameLayout.LayoutParams(
					BaiChuanUtils.getBaiChuanUtils(this).dp2px(this, 34),
					BaiChuanUtils.getBaiChuanUtils(this).dp2px(this, 34));
			imglayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
			// Children are added image first, then the close button, so the button is drawn above
			// the ad.
			frameLayout.addView(imageView, adLayoutParams);
			frameLayout.addView(cancelImageView, imglayoutParams);
			relativeLayout.addView(frameLayout, reLayoutParams);

			// The show statistic is sent once per onCreate, after the layout is built and before
			// it is set as content.
			new StatisticsHttp(this).doStatistics(adId, PhoneData.SHOW,
					String.valueOf(BaiChuanAdManager.interstitialAdsSize));
			this.setContentView(relativeLayout, layoutParams);
		}
	}

	private void showWebContentView() {
		RelativeLayout relativeLayout = new RelativeLayout(AdBrowser.this);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);

		webView = new WebView(this);
		// Downloads, link handling and JavaScript dialogs are routed to the inner classes below,
		// all of which refer back to this activity.
		webView.setDownloadListener(new DownloadHandler());
		webView.setWebViewClient(new PageClient());
		webView.setWebChromeClient(new ChromeClient());

		RelativeLayout.LayoutParams reLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		reLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		FrameLayout frameLayout = new FrameLayout(this);
		FrameLayout.LayoutParams weblayoutParams = new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		weblayoutParams.gravity = Gravity.TOP;
		// A 30dp close button, held 10dp in from the top and right edges of the page.
		FrameLayout.LayoutParams imglayoutParams = new FrameLayout.LayoutParams(
				BaiChuanUtils.getBaiChuanUtils(this).dp2px(this, 30),
				BaiChuanUtils.getBaiChuanUtils(this).dp2px(this, 30));
		imglayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
		imglayoutParams.setMargins(
				BaiChuanUtils.getBaiChuanUtils(this).dp2px(this, 10),
				BaiChuanUtils.getBaiChuanUtils(this).dp2px(this, 10),
				BaiChuanUtils.getBaiChuanUtils(this).dp2px(this, 10),
				BaiChuanUtils.getBaiChuanUtils(this).dp2px(this, 10));

		ImageView cancelImageView = new ImageView(this);
		try (InputStream in = getAssets().open("baichuan/baichuan_cannel.png")) {
			cancelImageView.setImageDrawable(new BitmapDrawable(BitmapFactory
					.decodeStream(in)));
		} catch (IOException e) {
			e.printStackTrace();
		}
		cancelImageView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// The web view is added before the close button so the button stays on top of the page.
		frameLayout.addView(webView, weblayoutParams);
		frameLayout.addView(cancelImageView, imglayoutParams);
		relativeLayout.addView(frameLayout, reLayoutParams);
		// Loading starts before the view is attached; the url comes only from the "url" extra.
		webView.loadUrl(url);
		this.setContentView(relativeLayout, layoutParams);
	}

	private class DownloadHandler implements DownloadListener {
		@SuppressWarnings("static-access")
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// The download is not done here. The URL is handed to whatever app handles
			// ACTION_VIEW, and a DOWNLOAD statistic follows. Its ad-type value is derived from the
			// 320x50 banner size constant, whatever ad type was shown.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			new StatisticsHttp(AdBrowser.this).doStatistics(adId, PhoneData.DOWNLOAD,
					BaiChuanUtils.getBaiChuanUtils(AdBrowser.this)
							.getAdType(BaiChuanAdView.AD_SIZE_320X50));
		}
	}

	private class PageClient extends WebViewClient {
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.indexOf("tel:") < 0) {
				view.loadUrl(url);
			}
			return true;
		}

		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// A page with a certificate error is not shown; its load is cancelled.
			handler.cancel();
		}

		/**
		 * Both page callbacks only pass through to the base class.
		 */
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
	}

	private class ChromeClient extends WebChromeClient {

		public void onShowCustomView(View view, CustomViewCallback callback) {
			super.onShowCustomView(view, callback);
		}

		/**
		 * The alert cannot be dismissed by back or outside touch, so the page stays blocked until
		 * "ok" confirms the result; returning true tells the WebView the dialog is handled here.
		 */
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			AlertDialog.Builder builder = new AlertDialog.Builder(AdBrowser.this)
					.setTitle("提示").setMessage(message)
					.setPositiveButton("ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							result.confirm();
						}
					});
			builder.setCancelable(false);
			builder.create();
			builder.show();
			return true;
		}

		/**
		 * The positive button maps to confirm and the negative to cancel, so the page's confirm()
		 * returns true or false accordingly.
		 */
		public boolean onJsConfirm(WebView view, String url, String message,
				final JsResult result) {
			AlertDialog.Builder builder = new AlertDialog.Builder(AdBrowser.this);
			builder.setMessage(message);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					result.cancel();
				}
			});
			builder.setCancelable(false);
			builder.create();
			builder.show();
			return true;
		}

		public boolean onJsPrompt(WebView view, String url, String message,
				String defaultValue, JsPromptResult result) {
			// The prompt is answered at once with the page's own default value, without asking the
			// user.
			result.confirm(defaultValue);
			return true;
		}
	}
}
