/*
 * Loads GIF bytes for GifView widgets on a five-thread pool, taking each from GifFileCache or else
 * downloading and caching it. Views are queued with addTask and all started by doTask, which reads
 * each view's URL from its tag. The result comes back through a Handler, so the view is updated on
 * the thread that called doTask.
 */
package com.brabenor.baichuansdk.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.brabenor.baichuan.gif.GifView;
import com.brabenor.baichuan.gif.http.GifFileCache;
import com.brabenor.baichuan.gif.http.GifFromHttp;
import com.brabenor.baichuansdk.phonedata.PhoneData;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GifImageLoad {

	private Map<String, GifView> taskMap;
	private GifFileCache fileCache;
	private ExecutorService executorService;

	public GifImageLoad(final Context context) {
		executorService = Executors.newFixedThreadPool(5);
		this.taskMap = new HashMap<String, GifView>();
		fileCache = new GifFileCache();
	}

	public void addTask(String url, GifView img) {
		synchronized (taskMap) {
			// Keyed by the view's hash code, so queuing the same view twice keeps only one entry.
			taskMap.put(Integer.toString(img.hashCode()), img);
		}
	}

	public void doTask() {
		synchronized (taskMap) {
			Collection<GifView> collection = taskMap.values();
			for (GifView gifView : collection) {
				if (gifView != null && gifView.getTag() != null) {

					String url = (String) gifView.getTag();
					loadImage(url, gifView);
				}
			}
			taskMap.clear();
		}
	}

	private void loadImage(String url, GifView iv) {
		// The Handler is created here, on the doTask thread, and is bound to that thread's Looper.
		executorService.submit(new TaskWithResult(new TaskHandler(url, iv), url));

	}

	private class TaskHandler extends Handler {

		String url;
		GifView gifView;

		public TaskHandler(String url, GifView gifView) {
			this.url = url;
			this.gifView = gifView;
		}

		@Override
		public void handleMessage(Message msg) {

			// The tag is compared again because the view may have been given another URL while the
			// download ran; a stale result is dropped.
			if (gifView.getTag().equals(url)&&msg.obj != null) {
				byte[] gif = (byte[]) msg.obj;
				gifView.setGifImage(gif);
				PhoneData.isLoad.put(url, true);
				if (PhoneData.currentUrl.equals(url)) {
					gifView.setVisibility(GifView.VISIBLE);
				}
			}
			super.handleMessage(msg);
		}

	}

	private class TaskWithResult implements Callable<String> {
		private String url;
		private Handler handler;

		public TaskWithResult(Handler handler, String url) {
			this.url = url;
			this.handler = handler;
		}

		@Override
		public String call() throws Exception {
			Message msg = new Message();
			msg.obj = getGif(url);
			if(msg.obj != null){//只有获取的图片不为空才去更新
			handler.sendMessage(msg);
			}
			return url;
		}
	}

	private byte[] getGif(String url) {
		byte[] gif = fileCache.getImage(url);
		if (gif == null) {
			// On a cache miss only a non-null download is stored, so a failed download is tried
			// again on the next request.
			gif = GifFromHttp.downloadGif(url);
			if (gif != null) {
				fileCache.saveGif(gif,url);
			}
		}
		return gif;
	}

}
