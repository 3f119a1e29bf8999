/*
 * Shows a remote image in an ImageView through a static LRU cache keyed by URL, a cache file named
 * by the URL's MD5, and finally an HTTP download. Memory hits are applied on the calling thread.
 * Misses start a new thread that runs load, fills the memory cache and posts the bitmap to the
 * main looper. There it is applied only if the view's tag still equals the same URL.
 */
package cn.dalvotor.commonsdk.httpdns;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import cn.dalvotor.commonsdk.module.reporter.report.MD5Provider;
import cn.dalvotor.commonsdk.util.log.FLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络图片加载：内存缓存、磁盘缓存（cache/dalvotor_img/md5(url)），下载在子线程，显示在主线程
 */
public class ImageCache {

	private static final int TIMEOUT = 10 * 1000;
	/**
	 * The limit is in bytes via getByteCount: 8 × 1024 × 1024 = 8,388,608, so about eight 500×500
	 * ARGB_8888 bitmaps of 1,000,000 bytes each fit before the least recently used is evicted.
	 */
	private static final LruCache<String, Bitmap> MEMORY = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	public static void getNetImage(final Context context, final String url, final ImageView imageView) {
		// An empty URL or null view is ignored; a cache hit sets the view synchronously, so this
		// must run on the UI thread.
		if (TextUtils.isEmpty(url) || imageView == null) {
			return;
		}
		// 记下这张图对应的 url，下载完成时如果 ImageView 已换了图就不再设置
		imageView.setTag(url);
		Bitmap cached = MEMORY.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		final Context appContext = context.getApplicationContext();
		// Concurrent misses on the same URL each start their own thread and download.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(appContext, url);
				if (bitmap == null) {
					FLogger.e("dalvotor_common", "图片加载失败:" + url);
					return;
				}
				MEMORY.put(url, bitmap);
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		}).start();
	}

	private static Bitmap load(Context context, String url) {
		File file = new File(new File(context.getCacheDir(), "dalvotor_img"), MD5Provider.md5string(url));
		if (file.exists()) {
			// A cache file that no longer decodes falls through to a fresh download, which then
			// overwrites it.
			Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			if (bitmap != null) {
				return bitmap;
			}
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// Any status but 200 returns null without touching the disk cache.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			byte[] bytes = out.toByteArray();
			Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			// Only bytes that decode to a bitmap are written, and the directory is created on the
			// first write.
			if (bitmap != null) {
				file.getParentFile().mkdirs();
				FileOutputStream fos = new FileOutputStream(file);
				fos.write(bytes);
				fos.close();
			}
			return bitmap;
		} catch (Exception e) {
			FLogger.Ex("dalvotor_common", e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
