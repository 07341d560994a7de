/*
 * Hosts MainActivity against a local AdServer and waits for the first banner ad and its show
 * statistic. It then draws the window into a bitmap and prints the list URL, the loading view, the
 * banner state and the statistics received. The three system properties must be set before the
 * activity is built, and the list page's finish is reported by hand before the banner is polled.
 */
package cn.evrelin.android.gvb;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.AdServer;

/**
 * The app's start on this machine (mvn -Pstart test): Robolectric hosts the launcher activity,
 * with the settings pointed at the ad server's stand-in; prints what the screen holds and writes it
 * to target/start.png. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// The returned server supplies the base URL for all three properties and records every
		// statistic query it receives in visits().
		AdServer server = AdServer.start(0);
		// These properties are set before buildActivity so they are already in place when setup()
		// runs the activity's create, start and resume.
		System.setProperty("baichuan.url", server.url());
		System.setProperty("gvb.list.url", server.url() + "/list.html");
		System.setProperty("gvb.publishid", "demo");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		// Robolectric's WebView fetches no page: report the list page as loaded
		WebView list = activity.findViewById(R.id.video_list_webview_id);
		// Reporting the finish with the last loaded URL mirrors what a real page load would pass
		// to the client.
		shadowOf(list).getWebViewClient().onPageFinished(list, shadowOf(list).getLastLoadedUrl());

		// wait for the banner's first ad, and for its first turn to send a show statistic
		ViewGroup banner = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.baichuan_ad_layout_id)).getChildAt(0);
		// Holds the last visible banner child found in the most recent pass, or null if none was
		// visible.
		View shown = null;
		// Polls for up to 15 s of real time in 50 ms steps, and stops early once a child is
		// visible and the server has recorded at least one visit; on timeout it falls through and
		// prints whatever state was reached.
		for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end
				&& (shown == null || server.visits().isEmpty()); Thread.sleep(50)) {
			// Idling the main looper first runs pending callbacks, such as ad views added or made
			// visible from background loads, before the children are checked.
			shadowOf(Looper.getMainLooper()).idle();
			// Reset each pass so a child that was hidden since the last pass is not reported; when
			// several are visible, the last one in child order wins.
			shown = null;
			for (int i = 0; i < banner.getChildCount(); i++) {
				if (banner.getChildAt(i).getVisibility() == View.VISIBLE) {
					shown = banner.getChildAt(i);
				}
			}
		}

		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		// Drawing the decor view captures the whole window; the NATIVE graphics mode makes this
		// produce real pixels rather than a blank bitmap.
		screen.draw(new Canvas(bitmap));
		// The path is relative, so the file lands under target/ of the directory the run starts
		// in.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("list page: " + shadowOf(list).getLastLoadedUrl());
		System.out.println("loading view shown: " + (activity.findViewById(R.id.loading_view_id).getVisibility() == View.VISIBLE));
		System.out.println("banner ads: " + banner.getChildCount() + ", shown: "
				+ (shown == null ? "none" : shown.getClass().getSimpleName() + " " + shown.getTag()));
		System.out.println("statistics received: " + server.visits());
		System.out.println("screen: target/start.png (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
		server.stop();
	}
}
