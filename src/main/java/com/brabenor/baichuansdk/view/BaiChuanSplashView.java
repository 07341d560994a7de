/*
 * Fetches a splash ad and caches its image ahead of display. The constructor requests GetAd on the
 * SDK pool, and the handler takes the first ListContents item. If that image is not yet in the
 * file cache, it is downloaded on a short-lived executor, saved, and its URL is recorded in
 * BaichuanPreferences. isSplashAdReady reports whether a URL is recorded; splash then shows the
 * cached image on the given view, calls onSplashPresent, and dismisses on a click or after five
 * seconds. Failures reach onSplashLoadFailed through the handler's default branch.
 * setSplashAdListener must be called before splash.
 */
package com.brabenor.baichuansdk.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.brabenor.baichuansdk.http.FetchCommonHttp;
import com.brabenor.baichuansdk.http.ImageFileCache;
import com.brabenor.baichuansdk.http.ImageFromHttp;
import com.brabenor.baichuansdk.http.impl.FetchCommonHttpImpl;
import com.brabenor.baichuansdk.http.impl.ThreadPoolUtils;
import com.brabenor.baichuansdk.json.StringCoder;
import com.brabenor.baichuansdk.json.impl.JsonObjectCoder;
import com.brabenor.baichuansdk.listener.SplashAdListener;
import com.brabenor.baichuansdk.phonedata.BaichuanPreferences;
import com.brabenor.baichuansdk.phonedata.PhoneData;
import com.brabenor.baichuansdk.util.BaiChuanUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 
 *启动页的创建
 *
 */
public class BaiChuanSplashView {
	private Context context;
	private Map<String, Object> map;
	private SplashAdListener splashAdListener;
	private ImageFileCache imageFileCache;
	private StringCoder<Map<String, ?>, Void> jsonObjectCoder;
	private FetchCommonHttp fetchCommonHttp;
	private Handler splashViewHandler;
	private Handler handler;
	/**
	 * Posted by splash with a 5000 ms delay; the click path removes it first, so onSplashDismiss
	 * fires once.
	 */
	private Runnable dismissRunnable = new Runnable() {

		@Override
		public void run() {
			splashAdListener.onSplashDismiss();
		}

	};

	public BaiChuanSplashView(Context context, int adSize) {
		this.context = context;
		jsonObjectCoder = new JsonObjectCoder();
		fetchCommonHttp = new FetchCommonHttpImpl(context);
		StringBuffer url = new StringBuffer();
		url.append(PhoneData.URLDEMO).append("/GetAd.aspx?publishid=")
				.append(PhoneData.publishID)
		                .append("&adType=")
				.append(adSize).append("&Key=").append(PhoneData.KEY)
				.append("&NetState=")
				.append(BaiChuanUtils.getBaiChuanUtils(context).checkNetworkState())
				.append("&deviceid=").append(PhoneData.deviceId);
		// Created before the worker is submitted, because the runnable posts to it; it binds to
		// the looper of the constructing thread.
		splashViewHandler = new SplashViewHandler();
		ThreadPoolUtils.execute(new SplashViewRunnable(url.toString(), null));
	}

	/**
	 * splashViewHandler消息监听
	 * 
	 * 
	 */
	private class SplashViewHandler extends Handler {

		/**
		 * FINISH decodes the body and keeps the first ListContents item in map, and an empty or
		 * missing list ends silently. START is ignored. Every other code, including ERROR from the
		 * request or the image download, reports onSplashLoadFailed when a listener is set.
		 */
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case PhoneData.START_HTTP_MESSAGE:

				break;
			case PhoneData.FINISH_HTTP_MESSAGE:
				if (msg.obj != null) {
					Map<String, Object> dataMap = (Map<String, Object>) jsonObjectCoder.decode(
							msg.obj.toString(), null);
					if (dataMap != null) {
						List<Map<String, Object>> listContents = (List<Map<String, Object>>) dataMap
								.get("ListContents");
						if (listContents != null
								&& listContents.size() != 0) {
							map = listContents.get(0);
							if (map != null) {
								doLoadImage(map.get("PhotoUrl").toString());
							}

						}

					}

				}
				break;
			default:
				if (splashAdListener != null) {
					splashAdListener.onSplashLoadFailed();
				}
				break;
			}
		}
	}

	/**
	 * 异步加载Bitmap开屏页广告显示前加载出Bitmap
	 */
	private void doLoadImage(final String imageUrl) {
		// Runs on the handler's thread; a null or empty URL ends here without any callback.
		if (imageUrl == null || "".equals(imageUrl)) {
			return;
		}
		String preferenceImageUrl = BaichuanPreferences.getInstance(context)
				.getSplashLog();
		imageFileCache = new ImageFileCache();
		// When nothing is recorded yet, a cached image is recorded at once; an uncached one is
		// downloaded and recorded after it is saved.
		if (preferenceImageUrl == null || "".equals(preferenceImageUrl)) {
			if (imageFileCache.getImage(imageUrl) == null) {
				ExecutorService executorService = Executors
						.newFixedThreadPool(5);
				executorService
						.submit(new TaskWithResult(new TaskHandler(), imageUrl));
				// shutdown lets the submitted download finish and then releases the pool threads.
				executorService.shutdown();
			} else {
				BaichuanPreferences.getInstance(context).setSplashLog(imageUrl);
			}

		} else {
			// When a URL is already recorded, only an uncached image is downloaded; a cached one
			// leaves the record unchanged. For example, with A recorded and B cached, A stays
			// recorded.
			if (imageFileCache.getImage(imageUrl) == null) {
				ExecutorService executorService = Executors
						.newFixedThreadPool(5);
				executorService
						.submit(new TaskWithResult(new TaskHandler(), imageUrl));
				executorService.shutdown();
			}
		}

	}

	/**
	 * 异步加载Bitmap开屏页广告显示前加载出Bitmap
	 */
	private class TaskWithResult implements Callable<String> {
		private String url;
		private Handler handler;

		public TaskWithResult(Handler handler, String url) {
			this.url = url;
			this.handler = handler;
		}

		/**
		 * The bitmap goes to TaskHandler only when it is non-null, and that handler only calls the
		 * base handleMessage; the Future holding the returned URL is not kept.
		 */
		@Override
		public String call() throws Exception {
			Message msg = new Message();
			msg.obj = getImageFromUrl(url);
			if (msg.obj != null) {
				handler.sendMessage(msg);
			}
			return url;
		}

	}

	/**
	 * 异步加载Bitmap开屏页广告显示前加载出Bitmap
	 * 
	 * @param imageUrl
	 * @return
	 */
	private Bitmap getImageFromUrl(String imageUrl) {
		// The image is saved before its URL is recorded, so isSplashAdReady turns true only after
		// the save call returns; a null download leaves the preference unchanged.
		Bitmap imageBitmap = ImageFromHttp.downloadBitmap(imageUrl);
		if (imageBitmap != null) {
			imageFileCache.saveBmpToSd(imageBitmap, imageUrl);
			// 保存加载图片的URL
			BaichuanPreferences.getInstance(context).setSplashLog(imageUrl);
		}else{
			// reported on the main thread, through the handler's failure branch
			splashViewHandler.sendEmptyMessage(PhoneData.ERROR_HTTP_MESSAGE);
		}
		return imageBitmap;
	}

	/**
	 * 接收图片下载完成的消息
	 * 
	 */
	private class TaskHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	}

	public void setSplashAdListener(SplashAdListener splashAdListener) {
		this.splashAdListener = splashAdListener;

	}

	/**
	 * 开屏页异步同下载，判断下载数据是否加载完成
	 * 
	 * @return
	 */
	public boolean isSplashAdReady() {

		// 判断加载图片的Bitmap是否加载完成
		String splashImageUrl = BaichuanPreferences.getInstance(context)
				.getSplashLog();
		// Only checks that a URL is recorded, not that its cached file still exists.
		if (splashImageUrl == null || "".equals(splashImageUrl)) {
			return false;
		}
		return true;
	}

	public void splash(Activity activity, View adContent) {

		/**
		 * 加载已下载的Bitmap对象
		 */
		String preferenceImageUrl = BaichuanPreferences.getInstance(context)
				.getSplashLog();
		// Reads the file that getImageFromUrl saved under the recorded URL; when nothing is
		// recorded, the view keeps its current background.
		ImageFileCache imageFileCache = new ImageFileCache();
		if (preferenceImageUrl != null && !"".equals(preferenceImageUrl)) {
			Bitmap imageBitmap = imageFileCache.getImage(preferenceImageUrl);
			adContent.setBackgroundDrawable(new BitmapDrawable(imageBitmap));
		}
		adContent.setVisibility(View.VISIBLE);
		splashAdListener.onSplashPresent();
		// Binds to the thread calling splash, so the delayed dismiss runs there.
		handler = new Handler();

		adContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removing the pending dismiss keeps a click from producing a second
				// onSplashDismiss.
				handler.removeCallbacks(dismissRunnable);
				splashAdListener.onSplashDismiss();
			}
		});
		handler.postDelayed(dismissRunnable, 5000);
	}

	/**
	 * 
	 * 线程创建
	 */
	private class SplashViewRunnable implements Runnable {
		private String url;
		private Map<String, String> map;

		public SplashViewRunnable(String url, Map<String, String> map) {
			this.url = url;
			this.map = map;
		}

		/**
		 * Runs on a pool thread: START, then FINISH with the fetched body, or ERROR if the fetch
		 * throws.
		 */
		@Override
		public void run() {
			splashViewHandler.sendEmptyMessage(PhoneData.START_HTTP_MESSAGE);
			try {
				String jsonContent=fetchCommonHttp.fetchString(url, map);
				Message msg = splashViewHandler.obtainMessage();
				msg.what = PhoneData.FINISH_HTTP_MESSAGE;
				msg.obj = jsonContent;
				splashViewHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				splashViewHandler.sendEmptyMessage(PhoneData.ERROR_HTTP_MESSAGE);
			}
		}
	}
}
