/*
 * Decodes test.gif with GifDecoder and checks frame count, size, delays, pixels and the disposal
 * of each frame against the previous one. Then it plays the same bytes in a GifView and steps the
 * main looper's clock to follow the frame changes. Decoder progress is observed only through the
 * GifAction callback, which records each call in order.
 */
package com.brabenor.baichuan.gif;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** test.gif: 16x16, 4 帧, 见各断言的注释 */
@RunWith(RobolectricTestRunner.class)
public class GifDecoderTest {
	// 帧1 (全局颜色表) 的颜色
	private static final int A = 0xFF10EF60, B = 0xFF708FE0, C = 0xFF30CFE0;

	/**
	 * Each GifAction call is recorded as "ok,n" so the whole sequence of callbacks can be compared
	 * at once.
	 */
	private final List<String> calls = new ArrayList<>();
	private final GifAction action = (ok, n) -> calls.add(ok + "," + n);

	private byte[] gif() throws Exception {
		try (InputStream in = getClass().getResourceAsStream("test.gif")) {
			return in.readAllBytes();
		}
	}

	@Test
	public void decodesFrames() throws Exception {
		GifDecoder d = new GifDecoder(gif(), action);
		d.run();
		// The decoder reports each finished frame by its 1-based number, then reports -1 once at
		// the end; ok is true throughout for a complete file.
		assertEquals(Arrays.asList("true,1", "true,2", "true,3", "true,4", "true,-1"), calls);
		assertEquals(4, d.getFrameCount());
		assertEquals(16, d.getWidth());
		assertEquals(16, d.getHeight());
		// Frames form a singly linked list through nextFrame, starting from getFrame(); the fourth
		// frame's null link shows there are no more.
		GifFrame f1 = d.getFrame(), f2 = f1.nextFrame, f3 = f2.nextFrame, f4 = f3.nextFrame;
		assertNull(f4.nextFrame);
		assertArrayEquals(new int[] {100, 200, 300, 400},
				new int[] {f1.delay, f2.delay, f3.delay, f4.delay});
		// 帧1: 16x16 全画布
		Bitmap b = f1.image;
		assertEquals(16, b.getWidth());
		assertEquals(A, b.getPixel(4, 4));
		assertEquals(B, b.getPixel(5, 5));
		// The corner pixel lies outside the regions covered by colors A and B, so it checks a
		// third entry of the global color table.
		assertEquals(0xFF00FF20, b.getPixel(0, 0));
		// 帧2: (4,4) 8x6, 隔行, 局部颜色表, 透明色显示帧1
		b = f2.image;
		assertEquals(A, b.getPixel(4, 4));
		assertEquals(0xFFFF0000, b.getPixel(5, 4));
		assertEquals(0xFF00FF00, b.getPixel(5, 5));
		assertEquals(0xFF0000FF, b.getPixel(6, 6));
		assertEquals(C, b.getPixel(3, 0));
		// 帧3: (0,0) 3x2; 帧2 处置 3 恢复为帧1
		b = f3.image;
		assertEquals(0xFF906F60, b.getPixel(2, 1));
		assertEquals(A, b.getPixel(4, 4));
		assertEquals(B, b.getPixel(5, 5));
		// 帧4: (14,14) 2x2; 帧3 处置 2 清为透明
		b = f4.image;
		assertEquals(0, b.getPixel(2, 1));
		assertEquals(C, b.getPixel(3, 0));
		assertEquals(B, b.getPixel(5, 5));
		assertEquals(0xFFC03F20, b.getPixel(15, 15));
	}

	@Test
	public void truncatedFails() throws Exception {
		// 截断在帧2的图像数据中
		GifDecoder d = new GifDecoder(Arrays.copyOf(gif(), 0x120), action);
		d.run();
		// A truncated stream yields one successful frame, then a single false with -1; there is no
		// callback for the partial second frame.
		assertEquals(Arrays.asList("true,1", "false,-1"), calls);
		// Only the fully decoded first frame is counted.
		assertEquals(1, d.getFrameCount());
	}

	@Test
	public void viewPlays() throws Exception {
		GifView v = new GifView(RuntimeEnvironment.getApplication());
		v.setGifImage(gif());
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// Decoding runs off the main thread; this waits up to about 5 s of real time, idling the
		// main looper each time, until the view holds its first frame.
		for (int i = 0; i < 500 && v.current == null; i++) {
			Thread.sleep(10);
			main.idle();
		}
		GifFrame f1 = v.current;
		assertNotNull(f1);
		// Frame 1's delay is 100 ms: after 99 ms of looper time it is still shown, and one more
		// millisecond advances to frame 2.
		main.idleFor(Duration.ofMillis(99));
		assertSame(f1, v.current);
		main.idleFor(Duration.ofMillis(1));
		assertSame(f1.nextFrame, v.current);
		// 200 + 300 + 400 ms 后回到第一帧
		main.idleFor(Duration.ofMillis(900));
		assertSame(f1, v.current);
	}
}
