/*
 * Reads input streams to completion in fixed-size chunks, and closes streams, readers, writers and
 * channels while swallowing their IOExceptions. toBytes collects every chunk into one array, while
 * read only passes each chunk to an IOCallback. Both pick the chunk size through getBufferSize,
 * give the callback the running byte total, and close the input stream before returning, so a
 * caller cannot reuse the stream afterwards.
 */
package com.brabenor.baichuansdk.data;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.channels.Channel;

public class IOUtils {

	/**
	 * Chunk size used when the caller passes null or 0.
	 */
	private static final int DEFAULT_BUFFER_SIZE = 1024;

	/**
	 * Unconditionally close a <code>Reader</code>.
	 * 
	 * @param input
	 *            A (possibly null) Reader
	 */
	public static void closeQuietly(Reader input) {
		if (input != null) {
			try {
				input.close();
			} catch (IOException ioe) {
			}
		}
	}

	/**
	 * Unconditionally close a <code>Writer</code>.
	 * 
	 * @param output
	 *            A (possibly null) Writer
	 */
	public static void closeQuietly(Writer output) {
		if (output != null) {
			try {
				output.close();
			} catch (IOException ioe) {
			}
		}
	}

	public static void closeQuietly(InputStream input) {
		if (input != null) {
			try {
				input.close();
			} catch (IOException ioe) {
			}
		}
	}

	/**
	 * Unconditionally close an <code>OutputStream</code>.
	 * 
	 * @param output
	 *            A (possibly null) OutputStream
	 */
	public static void closeQuietly(OutputStream output) {
		if (output != null) {
			try {
				output.close();
			} catch (IOException ioe) {
			}
		}
	}

	public static void closeQuietly(Channel channel) {
		if (channel != null) {
			try {
				channel.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 把流转为byte数组
	 * 注意：原始数据流会被关闭
	 */
	public static byte[] toBytes(InputStream input) {
		return toBytes(input, null, null);
	}

	/**
	 * 把流转为byte数组
	 * 注意：原始数据流会被关闭
	 */
	public static byte[] toBytes(InputStream input, Integer bufferSize) {
		return toBytes(input, bufferSize, null);
	}

	/**
	 * 把流转为byte数组
	 * 注意：原始数据流会被关闭
	 */
	public static byte[] toBytes(InputStream input, Integer bufferSize, IOCallback callback){
		byte[] buf = new byte[getBufferSize(bufferSize)];
		int len;
		byte[] result = null;
		ByteArrayOutputStream byteArrayOutput = new ByteArrayOutputStream();
		try {
			// Stops when read returns 0 or -1; the callback's boolean result is not checked here,
			// so it cannot cut this copy short.
			while ((len = input.read(buf)) > 0) {
				byteArrayOutput.write(buf, 0, len);
				if (callback != null) {
					callback.doInIO(buf, len, byteArrayOutput.size());
				}
			}
			// Reached only if every read succeeded; after an IOException result stays null.
			result = byteArrayOutput.toByteArray();
		} catch (IOException e) {
		} finally {
			closeQuietly(byteArrayOutput);
			closeQuietly(input);
		}
		return result;
	}
	
	public static int read(InputStream input, Integer bufferSize, IOCallback callback) {
		byte[] buf = new byte[getBufferSize(bufferSize)];
		int len;
		int total = 0;
		try {
			// A false from the callback breaks the loop early; the stream is still closed in
			// finally and the count reached so far is returned.
			while ((len = input.read(buf)) > 0) {
				if(callback != null){
					total += len;
					if(!callback.doInIO(buf, len, total)){
						break;
					}
				}
			}
		} catch (IOException e) {
		} finally {
			closeQuietly(input);
		}
		return total;
	}
	
	private static int getBufferSize(Integer bufferSize){
		// For example, null or 0 gives a 1024-byte buffer, while 4096 gives a 4096-byte buffer.
		return (bufferSize == null || bufferSize == 0)?DEFAULT_BUFFER_SIZE:bufferSize;
	}
	
}
