/*
 * Test helpers shared by the SDK and app tests: a fresh AdServer plus cleared SDK state, and a
 * bounded wait that keeps the main looper running.
 */
package com.brabenor.baichuansdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brabenor.baichuansdk.phonedata.BaichuanPreferences;
import com.brabenor.baichuansdk.phonedata.PhoneData;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

import stubs.AdServer;

/** Test helpers: the ad server's stand-in, the SDK's shared state, and waiting on the host. */
public final class Hosts {

	/** Starts the ad server's stand-in, points the SDK at it and clears the SDK's shared state. */
	public static AdServer startAdServer() throws Exception {
		AdServer server = AdServer.start(0);
		// Every SDK request, ads and statistics alike, is built on this base URL.
		PhoneData.URLDEMO = server.url();
		// These statics outlive a single test, so each test starts with empty ad lists, no loaded
		// URLs, no current URL and index 0.
		PhoneData.screenListContents = new ArrayList<>();
		PhoneData.isLoad = new HashMap<>();
		PhoneData.currentUrl = "";
		PhoneData.INDEX = 0;
		// Clearing the private singleton through reflection makes the next getInstance build a new
		// manager.
		Field manager = BaiChuanAdManager.class.getDeclaredField("baiChuanAdManager");
		manager.setAccessible(true);
		manager.set(null, null);
		BaichuanPreferences.getInstance(RuntimeEnvironment.getApplication()).clearBaichuanSharedPreferences();
		return server;
	}

	/** Runs the main looper until the condition holds, for up to 10 s of real time. */
	public static void until(Callable<Boolean> condition) throws Exception {
		// The deadline is in real time because the work being waited on runs on background
		// threads.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// The looper is idled before each check, so callbacks posted by background work are
			// applied first; the final check happens before the timeout error is thrown.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// The short sleep gives background threads time to progress between checks.
			Thread.sleep(20);
		}
	}
}
