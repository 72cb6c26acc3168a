// Stand-in for xUtils 2's BitmapUtils: no registry serves an xUtils 2 jar.
// Only the members the app calls. display() shows the loading image, fetches
// the URL on a small shared pool and sets the bitmap on the main thread.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {

	private static final ExecutorService sExecutor = Executors.newFixedThreadPool(3, r -> {
		Thread t = new Thread(r, "BitmapUtils");
		t.setDaemon(true);
		return t;
	});
	// The URL each view shows last, so that a late reply for a recycled row is dropped (main thread only).
	private static final Map<View, String> sViewUrls = new WeakHashMap<View, String>();

	private Bitmap.Config mBitmapConfig = Bitmap.Config.ARGB_8888;
	private int mLoadingImage;

	/**
	 * The context is ignored; the library's BitmapUtils uses it for its disk cache.
	 */
	public BitmapUtils(Context context) {
	}

	public void configDefaultBitmapConfig(Bitmap.Config config) {
		mBitmapConfig = config;
	}

	public void configDefaultLoadingImage(int resId) {
		mLoadingImage = resId;
	}

	public <T extends View> void display(final T view, final String uri) {
		sViewUrls.put(view, uri);
		if (view instanceof ImageView) {
			((ImageView) view).setImageResource(mLoadingImage);
		} else {
			view.setBackgroundResource(mLoadingImage);
		}
		if (uri == null || uri.length() == 0) {
			return;
		}
		final Bitmap.Config config = mBitmapConfig;
		// Every display fetches the URL again: unlike the library, this keeps no memory or disk
		// cache of bitmaps.
		sExecutor.execute(() -> {
			final Bitmap bitmap = load(uri, config);
			if (bitmap == null) {
				return;
			}
			new Handler(Looper.getMainLooper()).post(() -> {
				if (!uri.equals(sViewUrls.get(view))) {
					return;
				}
				if (view instanceof ImageView) {
					((ImageView) view).setImageBitmap(bitmap);
				} else {
					view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
				}
			});
		});
	}

	private static Bitmap load(String uri, Bitmap.Config config) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(uri).openConnection();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = config;
			try (InputStream in = conn.getInputStream()) {
				return BitmapFactory.decodeStream(in, null, options);
			}
		} catch (IOException e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
