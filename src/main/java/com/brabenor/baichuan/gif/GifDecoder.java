/*
 * Decodes a whole GIF byte array on its own thread and composes each image onto a canvas the size
 * of the logical screen, building a singly linked list of GifFrame bitmaps. run calls decode,
 * which checks the header, reads the screen size and the global color table, and then loops over
 * blocks. A graphic control extension sets disposal, delay and transparency for the next image
 * only. readImage decompresses with lzw, places interlaced rows, paints the canvas, takes a bitmap
 * of it and applies the disposal. The callback gets parseOk(true, n) after each frame and one
 * final parseOk(ok, -1), all on this thread.
 */
package com.brabenor.baichuan.gif;

import android.graphics.Bitmap;

/**
 * GIF87a/GIF89a 解码线程, 每帧合成为完整画布的 Bitmap.
 */
public class GifDecoder extends Thread {
	/**
	 * LZW codes are at most 12 bits wide, so the dictionary holds 4096 entries.
	 */
	private static final int MAX_CODES = 4096;

	private final byte[] data;
	private final GifAction action;
	/**
	 * This is the read cursor into data, shared by u8 and by every block reader.
	 */
	private int pos;
	private int width;
	private int height;
	private int[] globalTable;
	/**
	 * Holds the composed pixels of the whole logical screen, and each frame's bitmap is created
	 * from it.
	 */
	private int[] canvas;
	private GifFrame first;
	private GifFrame last;
	/**
	 * It is volatile because GifView reads the count on other threads while frames are appended
	 * here.
	 */
	private volatile int frameCount;

	// 图形控制扩展, 只作用于下一幅图像
	private int dispose;
	private int delay;
	private boolean transparency;
	private int transIndex;

	public GifDecoder(byte[] data, GifAction action) {
		this.data = data;
		this.action = action;
	}

	@Override
	public void run() {
		boolean ok;
		try {
			ok = decode();
		} catch (RuntimeException e) {
			// 数据被截断或格式错误
			ok = false;
		}
		// The final call passes -1 as the index, which is how GifView tells completion apart from
		// per-frame progress.
		action.parseOk(ok, -1);
	}

	public int getFrameCount() {
		return frameCount;
	}

	public GifFrame getFrame() {
		return first;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	private boolean decode() {
		// 13 bytes is the 6-byte header plus the 7-byte logical screen descriptor.
		if (data == null || data.length < 13) {
			return false;
		}
		String head = new String(data, 0, 6);
		if (!head.equals("GIF87a") && !head.equals("GIF89a")) {
			return false;
		}
		pos = 6;
		width = u16();
		height = u16();
		int packed = u8();
		pos += 2; // 背景色索引, 像素宽高比
		if ((packed & 0x80) != 0) {
			// The low three bits set the table size, so a value of 3 gives 2 << 3 = 16 entries.
			globalTable = readTable(2 << (packed & 7));
		}
		canvas = new int[width * height];
		while (true) {
			int code = u8();
			if (code == 0x2C) { // 图像描述符
				readImage();
			} else if (code == 0x21) { // 扩展
				if (u8() == 0xF9) {
					// The start is kept so that pos can jump past the block's declared size even
					// if the block holds more than the fields read here.
					int start = pos + 1;
					int size = u8();
					int flags = u8();
					// The delay is stored in hundredths of a second, so multiplying by 10 gives
					// milliseconds: 5 becomes 50.
					delay = u16() * 10;
					transIndex = u8();
					dispose = (flags >> 2) & 7;
					transparency = (flags & 1) != 0;
					pos = start + size;
				}
				// 应用/注释/纯文本扩展直接跳过
				skipBlocks();
			} else if (code == 0x3B) { // 结尾
				return true;
			} else {
				// Any other introducer byte ends the decode as a failure, but frames read so far
				// stay in the list.
				return false;
			}
		}
	}

	private void readImage() {
		int ix = u16(), iy = u16(), iw = u16(), ih = u16();
		int packed = u8();
		int[] table = globalTable;
		if ((packed & 0x80) != 0) {
			table = readTable(2 << (packed & 7));
		}
		// Without a local or a global table there is nothing to map color indexes to.
		if (table == null) {
			throw new IllegalStateException("no color table");
		}
		int minSize = u8();
		if (minSize < 2 || minSize > 8) {
			throw new IllegalStateException("bad code size");
		}
		byte[] pixels = new byte[iw * ih];
		// n can be smaller than iw*ih when the data runs out, and only the first n pixels are
		// painted.
		int n = lzw(minSize, readBlocks(), pixels);

		// 隔行扫描时计算每一行的实际位置
		int[] rows = new int[ih];
		if ((packed & 0x40) != 0) {
			int r = 0;
			// Interlaced rows arrive in four passes. For ih 10 the stored rows map to 0, 8, 4, 2,
			// 6, 1, 3, 5, 7, 9.
			int[] starts = {0, 4, 2, 1}, steps = {8, 8, 4, 2};
			for (int p = 0; p < 4; p++) {
				for (int y = starts[p]; y < ih; y += steps[p]) {
					rows[r++] = y;
				}
			}
		} else {
			for (int y = 0; y < ih; y++) {
				rows[y] = y;
			}
		}

		// Disposal 3 restores the canvas as it was before this frame, so a copy is taken before
		// painting.
		int[] previous = dispose == 3 ? canvas.clone() : null;
		for (int i = 0; i < n; i++) {
			int x = ix + i % iw, y = iy + rows[i / iw];
			int index = pixels[i] & 0xff;
			// Pixels outside the logical screen are clipped, and the transparent index leaves the
			// canvas pixel as it is.
			if (x < width && y < height && !(transparency && index == transIndex)) {
				canvas[y * width + x] = table[index];
			}
		}
		GifFrame frame = new GifFrame(Bitmap.createBitmap(canvas, width, height,
				Bitmap.Config.ARGB_8888), delay);
		if (first == null) {
			first = frame;
		} else {
			last.nextFrame = frame;
		}
		last = frame;
		frameCount++;

		// 为下一帧处理本帧的处置方法
		if (dispose == 2) {
			// Disposal 2 clears only this frame's rectangle, clipped to the screen, to transparent
			// black before the next frame is drawn.
			for (int y = iy; y < Math.min(iy + ih, height); y++) {
				for (int x = ix; x < Math.min(ix + iw, width); x++) {
					canvas[y * width + x] = 0;
				}
			}
		} else if (dispose == 3) {
			canvas = previous;
		}
		// Graphic control values apply to one image only, so they are reset before the next block.
		dispose = 0;
		delay = 0;
		transparency = false;
		// Reports progress from the decoder thread with the 1-based frame count.
		action.parseOk(true, frameCount);
	}

	// LZW 解压, 返回解出的像素数
	private static int lzw(int minSize, byte[] src, byte[] out) {
		// Codes below clear are literal color indexes, clear resets the dictionary, and end stops
		// decoding. With minSize 2, clear is 4, end is 5, the first new code is 6, and codes start
		// 3 bits wide.
		int clear = 1 << minSize, end = clear + 1;
		int avail = clear + 2, size = minSize + 1, mask = (1 << size) - 1;
		int old = -1, firstChar = 0;
		short[] prefix = new short[MAX_CODES];
		byte[] suffix = new byte[MAX_CODES];
		byte[] stack = new byte[MAX_CODES + 1];
		for (int i = 0; i < clear; i++) {
			suffix[i] = (byte) i;
		}
		int datum = 0, bits = 0, bi = 0, n = 0;
		while (n < out.length) {
			// Bits are consumed least-significant first, and datum is filled one input byte at a
			// time.
			while (bits < size) {
				if (bi >= src.length) {
					return n; // 数据不足, 其余像素不绘制
				}
				datum |= (src[bi++] & 0xff) << bits;
				bits += 8;
			}
			int code = datum & mask;
			datum >>>= size;
			bits -= size;
			if (code == clear) {
				avail = clear + 2;
				size = minSize + 1;
				mask = (1 << size) - 1;
				old = -1;
				continue;
			}
			if (code == end) {
				break;
			}
			// The first code after a clear must be a literal; it is written out and becomes the
			// prefix for the next code.
			if (old == -1) {
				if (code > clear) {
					throw new IllegalStateException("bad lzw code");
				}
				out[n++] = suffix[code];
				old = firstChar = code;
				continue;
			}
			if (code > avail) {
				throw new IllegalStateException("bad lzw code");
			}
			int in = code, top = 0;
			// A code equal to the next free slot stands for old's string followed by that string's
			// own first character.
			if (code == avail) { // KwKwK
				stack[top++] = (byte) firstChar;
				code = old;
			}
			// The chain is followed from the last character back to the literal, so the stack
			// holds the string in reverse.
			while (code > clear) {
				stack[top++] = suffix[code];
				code = prefix[code];
			}
			firstChar = suffix[code] & 0xff;
			stack[top++] = (byte) firstChar;
			if (avail < MAX_CODES) {
				prefix[avail] = (short) old;
				suffix[avail] = (byte) firstChar;
				avail++;
				// The code width grows when the next free code reaches a power of two. For
				// example, with size 3, avail 8 gives size 4 and mask 7 + 8 = 15. It stops at 12
				// bits.
				if ((avail & mask) == 0 && avail < MAX_CODES) {
					size++;
					mask += avail;
				}
			}
			old = in;
			// Writing stops at the end of the buffer, and any remaining characters of the string
			// are dropped.
			while (top > 0 && n < out.length) {
				out[n++] = stack[--top];
			}
		}
		return n;
	}

	private int[] readTable(int count) {
		// The table always has 256 entries so any 8-bit index is in range; entries that are not
		// read stay 0.
		int[] table = new int[256];
		for (int i = 0; i < count; i++) {
			// Each RGB triplet becomes an opaque ARGB color.
			table[i] = 0xff000000 | u8() << 16 | u8() << 8 | u8();
		}
		return table;
	}

	// 读取数据子块并拼接
	private byte[] readBlocks() {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		int size;
		while ((size = u8()) > 0) {
			if (pos + size > data.length) {
				throw new IllegalStateException("truncated");
			}
			out.write(data, pos, size);
			pos += size;
		}
		return out.toByteArray();
	}

	/**
	 * pos may move past the end here, and then the next u8 throws, which run reports as a failure.
	 */
	private void skipBlocks() {
		int size;
		while ((size = u8()) > 0) {
			pos += size;
		}
	}

	/**
	 * Every read goes through this method, so truncated data becomes an IllegalStateException that
	 * run catches.
	 */
	private int u8() {
		if (pos >= data.length) {
			throw new IllegalStateException("truncated");
		}
		return data[pos++] & 0xff;
	}

	/**
	 * Values are little-endian, low byte first.
	 */
	private int u16() {
		return u8() | u8() << 8;
	}
}
