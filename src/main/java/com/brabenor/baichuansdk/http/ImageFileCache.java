/*
 * Caches decoded bitmaps as PNG files under baichuan/image on external storage, named by the
 * URL-encoded URL. getFile gives GifFileCache the same naming rule. getImage returns null when no
 * file exists or when the file can't be decoded.
 */
package com.brabenor.baichuansdk.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.brabenor.baichuansdk.data.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;

/**
 * 
 *图片的SD卡缓存，以URL为键
 */
public class ImageFileCache {

	public Bitmap getImage(String url) {
		File file = getFile("image", url);
		return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	public void saveBmpToSd(Bitmap bitmap, String url) {
		File file = getFile("image", url);
		file.getParentFile().mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(out);
		}
	}

	/**
	 * SD卡上baichuan/folder下的缓存文件
	 */
	@SuppressWarnings("deprecation")
	public static File getFile(String folder, String url) {
		return new File(Environment.getExternalStorageDirectory(), "baichuan/" + folder + "/"
				+ URLEncoder.encode(url));
	}
}
