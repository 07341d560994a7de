/*
 * Reads and writes raw GIF bytes in the "gif" folder of the ImageFileCache path, one file per URL.
 * getImage returns null for a missing or unreadable file. saveGif creates the folder first,
 * overwrites any earlier file, and only logs write failures.
 */
package com.brabenor.baichuan.gif.http;

import com.brabenor.baichuansdk.data.IOUtils;
import com.brabenor.baichuansdk.http.ImageFileCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 
 *GIF的SD卡缓存，以URL为键
 */
public class GifFileCache {

	public byte[] getImage(String url) {
		File file = ImageFileCache.getFile("gif", url);
		try {
			return file.exists() ? IOUtils.toBytes(new FileInputStream(file)) : null;
		} catch (IOException e) {
			return null;
		}
	}

	public void saveGif(byte[] gif, String url) {
		File file = ImageFileCache.getFile("gif", url);
		file.getParentFile().mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(gif);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(out);
		}
	}
}
