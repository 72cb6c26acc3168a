/*
 * Downloads an installer package from the start intent's "downloadUrl" extra into a cache
 * directory on a background thread. Back on the main thread, it either opens the system package
 * installer on the file or shows R.string.service_err through ViewUtil, and then stops itself. The
 * file field is shared: onStartCommand sets it before the thread starts, download writes it, and
 * the handler reads it.
 */
package com.brisanor.xygc.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.brisanor.xygc.R;
import com.brisanor.xygc.utils.ViewUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 
 * @ClassName： UpdateService
 * @Description: 下载新版本安装包并打开安装界面
 */

public class UpdateService extends Service {
	private File file;

	// 0: 下载完成, 1: 下载失败
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// This MIME type is the one the system routes to its package installer.
				intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				// Required because a Service has no task of its own to start an activity in.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				stopSelf();
				break;
			case 1:
				ViewUtil.show(R.string.service_err);
				stopSelf();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A missing extra leaves this null; new URL then throws inside the thread, and that ends
		// in message 1.
		final String downloadUrl = intent.getStringExtra("downloadUrl");
		// The external cache is null when shared storage is not available, so the internal cache
		// is the fallback.
		File dir = getExternalCacheDir();
		if (dir == null) {
			dir = getCacheDir();
		}
		// A fixed name, so each download overwrites the file from the one before.
		file = new File(dir, "xygc.apk");
		new Thread() {
			@Override
			public void run() {
				try {
					download(downloadUrl);
					// Reached only if download returned without throwing, so message 0 means the
					// whole body was written and the file was closed.
					mHandler.sendMessage(mHandler.obtainMessage(0));
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendMessage(mHandler.obtainMessage(1));
				}
			}
		}.start();
		return super.onStartCommand(intent, flags, startId);
	}

	private void download(String downloadUrl) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
		// Ten seconds for the connect and for each single read; a timeout throws and becomes
		// message 1.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		InputStream is = conn.getInputStream();
		FileOutputStream fos = new FileOutputStream(file);
		// The finally block runs on success and failure alike, so the file, the stream and the
		// connection are released before any exception reaches run().
		try {
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}
		} finally {
			fos.close();
			is.close();
			conn.disconnect();
		}
	}
}
