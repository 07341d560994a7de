/*
 * Builds a banner ad container. The constructor sends a GetAd request for the given ad size on the
 * SDK thread pool, and the worker posts the JSON reply to a Handler, which decodes it and adds one
 * child view per ad item. Items that fail the time-limit check are dropped. The remaining items
 * become image, GIF or web views, added invisible, each with a click listener that notifies the
 * BannerViewListener, opens the target and reports a click statistic. PhoneData must already hold
 * the publisher id, key, device id and image loaders.
 */
package com.brabenor.baichuansdk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewDebug;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brabenor.baichuan.gif.GifView;
import com.brabenor.baichuansdk.AdBrowser;
import com.brabenor.baichuansdk.http.FetchCommonHttp;
import com.brabenor.baichuansdk.http.impl.FetchCommonHttpImpl;
import com.brabenor.baichuansdk.http.impl.StatisticsHttp;
import com.brabenor.baichuansdk.http.impl.ThreadPoolUtils;
import com.brabenor.baichuansdk.json.StringCoder;
import com.brabenor.baichuansdk.json.impl.JsonObjectCoder;
import com.brabenor.baichuansdk.listener.BannerViewListener;
import com.brabenor.baichuansdk.phonedata.PhoneData;
import com.brabenor.baichuansdk.util.BaiChuanUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 
 *
 * Banner条的创建
 */
@SuppressLint("HandlerLeak")
public class BaiChuanBannerView extends FrameLayout {
	private Context context;
	private StringCoder<Map<String, ?>, Void> jsonObjectCoder;
	private Handler bannerViewHandler;
	private FetchCommonHttp fetchCommonHttp;
	public BannerViewListener bannerAdViewListener;
	/**
	 * Static, so it holds the size given to the most recently built banner, and every banner's
	 * click statistic reports that value.
	 */
	public static int adsize;
	public BaiChuanBannerView(Context context,int adSize) {
		super(context);
		this.context = context;
		jsonObjectCoder = new JsonObjectCoder();
		fetchCommonHttp = new FetchCommonHttpImpl(context);
		adsize=adSize;
		
		StringBuffer url = new StringBuffer();
		url.append(PhoneData.URLDEMO).append("/GetAd.aspx?publishid=")
				.append(PhoneData.publishID)
		                .append("&adType=")
				.append(adSize).append("&Key=").append(PhoneData.KEY)
				.append("&NetState=")
				.append(BaiChuanUtils.getBaiChuanUtils(context).checkNetworkState())
				.append("&deviceid=").append(PhoneData.deviceId);		
		// Must be assigned before the worker is submitted, because the runnable posts to it; the
		// implicit no-argument Handler constructor binds it to the looper of the constructing
		// thread, so decoding and view creation run there.
		bannerViewHandler = new BannerViewHandler(context);
		ThreadPoolUtils.execute(new BannerViewRunnable(url.toString(), null));
	}

	/**
	 * myHandler消息监听
	 */
	private class BannerViewHandler extends Handler {
		private Context context;

		public BannerViewHandler(Context context) {
			this.context = context;
		}

		/**
		 * Only FINISH with a non-null body does any work: the JSON string is decoded to a map and
		 * handed to doLoadView. START and ERROR are ignored, so a failed request leaves the banner
		 * empty.
		 */
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case PhoneData.START_HTTP_MESSAGE:
				break;
			case PhoneData.FINISH_HTTP_MESSAGE:
				System.out.println(msg.obj);
				if (msg.obj != null) {
					Map<String, Object> dataMap = (Map<String, Object>) jsonObjectCoder.decode(msg.obj.toString(), null);
					doLoadView(dataMap);
				}
				break;
			case PhoneData.ERROR_HTTP_MESSAGE:
				break;
			default:
				System.out.println("nothing to do");
				break;
			}
		}
	}

	/**
	 * 异步解析数据结束后的操作及处理
	 * 
	 * @param dataMap
	 */
	private void doLoadView(Map<String, Object> dataMap) {

		// Nothing is added when decoding yields null or the reply has no ListContents entry.
		if (dataMap != null && dataMap.get("ListContents") != null) {
	
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.BOTTOM | Gravity.CENTER_VERTICAL
					| Gravity.CENTER_HORIZONTAL;
			List<Map<String, Object>> listContents = (List<Map<String, Object>>) dataMap
					.get("ListContents");
			//对列表中的数据时间验证，不符合时间验证功能要求的就直接清除
			for(Iterator<Map<String, Object>> iter = listContents.iterator();iter.hasNext();){
			    Map<String, Object> map=iter.next();
			   // Removing through the iterator edits the decoded list in place; when adtimelimit
			   // is absent, null is passed to isLimitTime.
			   boolean isadtimelimit = BaiChuanUtils.getBaiChuanUtils(context)
					.isLimitTime(Objects.toString(map.get("adtimelimit"), null));
			if(!isadtimelimit){
			iter.remove();
			}
			}
			// The index handed to each view is its position in the filtered list, so each dropped
			// item shifts the later ones down by one.
			for (int i = 0; i < listContents.size(); i++) {
				View view = null;
				Map<String, Object> map = listContents.get(i);
				String adContentType = "";
				// A missing adContentType stays empty and matches no branch, so that item gets no
				// view; "1" builds an image view, "2" a GIF view and "3" a web view.
				if (map.get("adContentType") != null) {
					adContentType = map.get("adContentType").toString();
				}
				if (adContentType.equals("1")) {		
					view = new BaichuanImageView(context, map, i);
					((ImageView)view).setScaleType(ImageView.ScaleType.CENTER_CROP); 
					
						// Types 1 and 2 require a PhotoUrl in the item and the matching PhoneData
						// loader to be set; the tag records that URL on the view.
						view.setTag(map.get("PhotoUrl").toString());
						PhoneData.bannerImageLoad.addTask(map.get("PhotoUrl")
								.toString(), (ImageView) view);
						PhoneData.bannerImageLoad.doTask();
					
				} else if (adContentType.equals("2")) {
					view = new BaichuanGifView(context, map, i);
					view.setTag(map.get("PhotoUrl").toString());
					PhoneData.gifImageLoad.addTask(map.get("PhotoUrl")
							.toString(), (GifView) view);
					PhoneData.gifImageLoad.doTask();
				} else if (adContentType.equals("3")) {
					view = new BaichuanWebView(context, map, i);
				}
				if (view != null) {
					addView(view, params);
					view.setVisibility(View.INVISIBLE);
					view.setOnClickListener(new BannerClick(map));
				}
			}

		}
	}
	

	/**
	 * 线程创建
	 * 
	 */
	private class BannerViewRunnable implements Runnable {
		private String url;
		private Map<String, String> map;

		public BannerViewRunnable(String url, Map<String, String> map) {
			this.url = url;
			this.map = map;
		}

		/**
		 * Runs on a pool thread; after START, exactly one of FINISH (carrying the possibly null
		 * body) or ERROR follows.
		 */
		@Override
		public void run() {
			bannerViewHandler.sendEmptyMessage(PhoneData.START_HTTP_MESSAGE);
			try {
				String jsonContent=fetchCommonHttp.fetchString(url, map);
				Message msg = bannerViewHandler.obtainMessage();
				msg.what = PhoneData.FINISH_HTTP_MESSAGE;
				msg.obj = jsonContent;
				bannerViewHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				bannerViewHandler.sendEmptyMessage(PhoneData.ERROR_HTTP_MESSAGE);
			}
		}

	}

	/**
	 * 导出可见性属性供视图调试使用
	 */
	@ViewDebug.ExportedProperty(mapping = {
			@ViewDebug.IntToString(from = View.VISIBLE, to = "VISIBLE"),
			@ViewDebug.IntToString(from = View.INVISIBLE, to = "INVISIBLE"),
			@ViewDebug.IntToString(from = View.GONE, to = "GONE") })
	@Override
	public int getVisibility() {

		return super.getVisibility();
	}
	/**
	 * Read only at click time, so it may be set after construction; nothing in this class calls
	 * onReceivedAd.
	 */
	public void setAdListener(BannerViewListener listener){
		bannerAdViewListener=listener;
	}
	/**
	 * banner条点击监听
	 * 
	 */
	private class BannerClick implements View.OnClickListener {
		private Map<String, Object> itemMap;

		public BannerClick(Map<String, Object> itemMap) {
			this.itemMap = itemMap;
		}

		/**
		 * The listener is told first, then the target opens, then a CLICK statistic is sent with
		 * the ad id and the static adsize; the item must contain ReturnUrl and AdId.
		 */
		@Override
		public void onClick(View v) {
			if (bannerAdViewListener != null) {
				bannerAdViewListener.onClickAd(v);
			}
			String urlStr = itemMap.get("ReturnUrl").toString();
			String adID = itemMap.get("AdId").toString();
			
			// A ReturnUrl ending in .apk goes to the system ACTION_VIEW handler; any other URL
			// opens AdBrowser with the ad id, the URL and adType "web".
			if (urlStr.endsWith(".apk")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr));
				context.startActivity(intent);
			} else {
				Intent intent = new Intent(context, AdBrowser.class);
				intent.putExtra("AdId", adID);
				intent.putExtra("url", urlStr);
				intent.putExtra("adType", "web");
				context.startActivity(intent);
			}
			
			new StatisticsHttp(context).doStatistics(adID, PhoneData.CLICK, String.valueOf(BaiChuanBannerView.adsize));
		}
		
	}
}
