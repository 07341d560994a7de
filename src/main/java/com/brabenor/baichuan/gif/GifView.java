/*
 * Shows an animated GIF. setGifImage starts a GifDecoder thread. Its final callback is reposted to
 * the main thread, which shows the first frame, remeasures the view and, when there are two or
 * more frames, starts a looping tick on the main handler. Each tick moves along the frame list,
 * wraps to the first frame, and schedules itself with that frame's delay. current is only used on
 * the main thread, and decoder is checked again on each post so that results from a replaced
 * decoder are dropped.
 */
package com.brabenor.baichuan.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class GifView extends View implements GifAction {
	private final Handler handler;
	private final Rect src = new Rect();
	private final Rect dst = new Rect();
	/**
	 * It is volatile because it is set on the caller's thread and read on the decoder thread.
	 */
	private volatile GifDecoder decoder;
	// 当前显示的帧 (只在主线程访问)
	GifFrame current;

	// 切换到下一帧, 到末尾时回到第一帧
	private final Runnable nextFrame = new Runnable() {
		@Override
		public void run() {
			GifDecoder d = decoder;
			if (d == null || current == null) {
				return;
			}
			// After the last frame the tick wraps back to the decoder's first frame.
			current = current.nextFrame != null ? current.nextFrame : d.getFrame();
			invalidate();
			handler.postDelayed(this, delayOf(current));
		}
	};

	public GifView(Context context) {
		super(context);
		handler = new Handler(Looper.getMainLooper());
	}

	public void setGifImage(byte[] gif) {
		// 停止当前动画
		handler.removeCallbacksAndMessages(null);
		current = null;
		decoder = new GifDecoder(gif, this);
		decoder.start();
	}

	@Override
	public void parseOk(boolean parseStatus, int frameIndex) {
		final GifDecoder d = decoder;
		// 只理会当前解码线程的结束通知
		if (frameIndex != -1 || d != Thread.currentThread() || d.getFrameCount() == 0) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				// A later setGifImage may have replaced the decoder while this runnable waited in
				// the queue.
				if (d != decoder) {
					return;
				}
				current = d.getFrame();
				requestLayout();
				invalidate();
				if (d.getFrameCount() > 1) {
					handler.postDelayed(nextFrame, delayOf(current));
				}
			}
		});
	}

	private static int delayOf(GifFrame f) {
		// A frame with no delay is shown for 100 ms.
		return f.delay > 0 ? f.delay : 100;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (current == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		// The wanted size is the GIF's own size, limited by the parent's measure specs.
		setMeasuredDimension(resolveSize(current.image.getWidth(), widthMeasureSpec),
				resolveSize(current.image.getHeight(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (current == null) {
			return;
		}
		Bitmap b = current.image;
		src.set(0, 0, b.getWidth(), b.getHeight());
		// The frame is stretched to fill the whole view.
		dst.set(0, 0, getWidth(), getHeight());
		canvas.drawBitmap(b, src, dst, null);
	}
}
