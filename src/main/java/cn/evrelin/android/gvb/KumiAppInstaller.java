/*
 * Downloads a file from a URL on the shared background pool, saves it at the external storage root
 * under the URL's last path segment, and opens the system package installer for it on the thread
 * that called startDownload. One instance holds the application context. On its first install it
 * registers a package-added receiver, which only raises the flag that isInstallComplete returns.
 * onDestroy unregisters that receiver if it was registered and drops the instance, so the next
 * getInstance builds a fresh one.
 */
package cn.evrelin.android.gvb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.brabenor.baichuansdk.data.IOUtils;
import com.brabenor.baichuansdk.http.impl.FetchCommonHttpImpl;
import com.brabenor.baichuansdk.http.impl.ThreadPoolUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Downloads an app offered by a page to the SD card, opens the system installer for it, and tells
 * when a package has been installed after that download.
 */
public class KumiAppInstaller {

	private static final String TAG = "KumiAppInstaller";

	private static KumiAppInstaller instance = null;
	private Context context;
	/**
	 * Set once the receiver is registered, so later installs don't register it again and onDestroy
	 * knows whether to unregister it.
	 */
	private boolean listening = false;
	private boolean installComplete = false;

	private BroadcastReceiver m_PackageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "package added: " + intent.getData());
			// Any package added while the receiver is registered sets the flag, not only the
			// downloaded one, and nothing in this class clears it.
			installComplete = true;
		}
	};

	private KumiAppInstaller(Context context) {
		// The application context is kept so the single instance can outlive the activity that
		// created it.
		this.context = context.getApplicationContext();
	}

	public static synchronized KumiAppInstaller getInstance(Context context) {
		if (instance == null) {
			instance = new KumiAppInstaller(context);
		}
		return instance;
	}

	public boolean isInstallComplete() {
		return installComplete;
	}

	/**
	 * 后台下载，完成后在调用的线程上打开系统安装程序
	 */
	public void startDownload(final String url) {
		// The Handler is created on the calling thread, so that thread needs a Looper, and the
		// installer opens there.
		final Handler handler = new Handler();
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				final File file = download(url);
				// A null file means the fetch or the write failed, and then no installer is
				// opened.
				if (file != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							install(file);
						}
					});
				}
			}
		});
	}

	@SuppressWarnings("deprecation")
	private File download(String url) {
		byte[] data = new FetchCommonHttpImpl(context).fetchBytes(url, null);
		if (data == null) {
			Log.d(TAG, "download failed: " + url);
			return null;
		}
		// The name comes from the URL's last path segment, so a URL ending in /apps/demo.apk gives
		// demo.apk at the storage root, which replaces any file of that name.
		File file = new File(Environment.getExternalStorageDirectory(), Uri.parse(url).getLastPathSegment());
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(data);
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			IOUtils.closeQuietly(out);
		}
	}

	private void install(File file) {
		if (!listening) {
			IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
			filter.addDataScheme("package");
			context.registerReceiver(m_PackageReceiver, filter);
			listening = true;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// The activity is started from the application context rather than from an Activity, and
		// that requires NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static synchronized void onDestroy() {
		if (instance != null && instance.listening) {
			instance.context.unregisterReceiver(instance.m_PackageReceiver);
		}
		// The instance is dropped even when no receiver was ever registered.
		instance = null;
	}
}
