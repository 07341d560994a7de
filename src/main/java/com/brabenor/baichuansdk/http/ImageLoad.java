/*
 * Collects ImageViews through addTask, and doTask then starts one load for each view whose tag is
 * set, using the tag as the URL. Each load runs on a 5-thread pool: it tries the file cache, then
 * HTTP, and saves a fresh download to the cache. The bitmap is then posted back to the Looper of
 * the thread that called doTask. showImage is the hook that subclasses extend.
 */
package com.brabenor.baichuansdk.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Queues ImageViews and loads each one's bitmap on a pool of 5 threads, from the file cache first
 * and then over HTTP. The bitmap is set on the thread that called doTask, if the view's tag is
 * still that URL.
 */
public class ImageLoad {

	private Map<String, ImageView> taskMap = new HashMap<String, ImageView>();
	private ImageFileCache fileCache = new ImageFileCache();
	/**
	 * The pool is fixed at 5 threads, so further loads wait in its queue.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(5);

	public ImageLoad(Context context) {
	}

	public void addTask(String url, ImageView img) {
		synchronized (taskMap) {
			// Entries are keyed by the view's hash code, so adding the same view twice keeps one
			// entry. The url argument is not stored; the view's tag is read later instead.
			taskMap.put(Integer.toString(img.hashCode()), img);
		}
	}

	public void doTask() {
		synchronized (taskMap) {
			for (ImageView imageView : taskMap.values()) {
				if (imageView.getTag() != null) {
					loadImage((String) imageView.getTag(), imageView);
				}
			}
			// The map is cleared after each run, so each addTask leads to at most one load.
			taskMap.clear();
		}
	}

	private void loadImage(final String url, final ImageView imageView) {
		// The thread that calls doTask needs a Looper for this Handler.
		final Handler handler = new Handler();
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = getBitmap(url);
				if (bitmap != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// A reused view whose tag changed while the load was running keeps its
							// new content.
							if (url.equals(imageView.getTag())) {
								showImage(url, imageView, bitmap);
							}
						}
					});
				}
			}
		});
	}

	protected void showImage(String url, ImageView imageView, Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
	}

	private Bitmap getBitmap(String url) {
		Bitmap bitmap = fileCache.getImage(url);
		if (bitmap == null) {
			bitmap = ImageFromHttp.downloadBitmap(url);
			if (bitmap != null) {
				fileCache.saveBmpToSd(bitmap, url);
			}
		}
		return bitmap;
	}
}
