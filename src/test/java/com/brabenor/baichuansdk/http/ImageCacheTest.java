/*
 * Checks the image file caches keyed by URL and BannerImageLoad's handling of a successful and a
 * failed image. The load test starts an AdServer so the SDK's shared state is cleared, and sets
 * PhoneData.currentUrl to decide which image may turn visible.
 */
package com.brabenor.baichuansdk.http;

import static com.brabenor.baichuansdk.Hosts.until;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.brabenor.baichuan.gif.http.GifFileCache;
import com.brabenor.baichuansdk.Hosts;
import com.brabenor.baichuansdk.phonedata.PhoneData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.AdServer;

@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest {

	@Test
	public void cachesHitOnlyWhatWasSaved() {
		ImageFileCache images = new ImageFileCache();
		assertNull(images.getImage("http://a/1.png"));
		images.saveBmpToSd(Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888), "http://a/1.png");
		assertNotNull(images.getImage("http://a/1.png"));
		// The cache key covers the whole URL, so the same path with a query string is a miss.
		assertNull(images.getImage("http://a/1.png?2"));

		GifFileCache gifs = new GifFileCache();
		assertNull(gifs.getImage("http://a/1.gif"));
		// The GIF cache stores and returns the raw bytes unchanged.
		gifs.saveGif(new byte[] { 7, 8 }, "http://a/1.gif");
		assertArrayEquals(new byte[] { 7, 8 }, gifs.getImage("http://a/1.gif"));
	}

	@Test
	public void bannerImagesShowTheCurrentAdAndKeepFailedOnes() throws Exception {
		AdServer server = Hosts.startAdServer();
		try {
			BannerImageLoad load = new BannerImageLoad(RuntimeEnvironment.getApplication());
			ImageView shown = new ImageView(RuntimeEnvironment.getApplication());
			ImageView failed = new ImageView(RuntimeEnvironment.getApplication());
			shown.setVisibility(ImageView.INVISIBLE);
			failed.setVisibility(ImageView.INVISIBLE);
			shown.setTag(server.url() + "/ad.png");
			failed.setTag(server.url() + "/gone.png");
			// The current ad is the failing image, so the successfully loaded one gets its
			// drawable but must stay INVISIBLE.
			PhoneData.currentUrl = server.url() + "/gone.png";
			load.addTask(null, shown);
			load.addTask(null, failed);
			// Tasks are only queued by addTask; doTask starts loading them.
			load.doTask();
			until(() -> shown.getDrawable() != null);
			assertTrue(PhoneData.isLoad.get(server.url() + "/ad.png"));
			assertEquals("only the current ad is shown", ImageView.INVISIBLE, shown.getVisibility());
			// The sleep gives the failing download time to end; until(() -> true) then idles the
			// main looper once to run its callbacks.
			Thread.sleep(300);
			until(() -> true);
			assertNull(failed.getDrawable());
			assertEquals(ImageView.INVISIBLE, failed.getVisibility());
			// A failed image gets no isLoad entry at all; a successful one is marked true.
			assertNull(PhoneData.isLoad.get(server.url() + "/gone.png"));
		} finally {
			server.stop();
		}
	}
}
