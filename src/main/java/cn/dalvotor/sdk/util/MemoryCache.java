/*
 * Keeps one process-wide LRU cache of bitmaps keyed by URL, bounded by total pixel bytes rather
 * than by entry count. getInstance builds it once from the first caller's Context. Lookups,
 * inserts and removals synchronize on the LruCache itself, and removal also recycles the bitmap.
 * Recycler listeners are stored in a copy-on-write list.
 */
package cn.dalvotor.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;

import android.support.v4.util.LruCache;

import java.util.concurrent.CopyOnWriteArrayList;

public class MemoryCache {
	
	public interface RecyclerListener {
		void notifyStartRecycler();
	}
	
	private static MemoryCache instance;
	private LruCache<String, Bitmap> mCache;
	private int mMaxSize;
	
	private CopyOnWriteArrayList<RecyclerListener> mListener= new CopyOnWriteArrayList<RecyclerListener>();

	private MemoryCache(Context context) {
		long maxMemory = Runtime.getRuntime().maxMemory();
		Logger.d("max memory -> " + maxMemory);
		// The base budget is 8 MiB, multiplied by screen density relative to 160 dpi and never
		// shrunk below it. At 480 dpi the scale is 3, giving 25,165,824 bytes; the compound
		// assignment truncates the float product back to int.
		mMaxSize = 8 * 1024 * 1024;
		float scale = Math.max(
				context.getResources().getDisplayMetrics().densityDpi / 160.0f,
				1.0f);
		mMaxSize *= scale;
		Logger.d("缓存大小---" + mMaxSize);
		mCache = new LruCache<String, Bitmap>(mMaxSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Each entry counts as its pixel storage, row bytes times height, so the limit
				// above is in bytes.
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	public static synchronized MemoryCache getInstance(Context context) {
		if (instance == null) {
			instance = new MemoryCache(context);
		}
		return instance;
	}

	public Bitmap getBitmapFromCache(String url) {
		if (url == null) {
			return null;
		}
		synchronized (mCache) {
			final Bitmap bitmap = mCache.get(url);
			// A recycled bitmap still held by the cache is reported as a miss.
			if (bitmap == null || bitmap.isRecycled()) {
				return null;
			}
			return bitmap;
		}
	}

	public void addBitmaoToCache(String url, Bitmap bitmap) {
		if(bitmap != null){
			// Inserts only when there is no live entry, so an existing bitmap for the URL is kept
			// and a recycled one is overwritten.
			if (getBitmapFromCache(url) == null) {
				synchronized (mCache) {
					mCache.put(url, bitmap);
				}
				Logger.d("bitmap cache size -> " + mCache.size());
			}
		}
	}

	public void registerListener(RecyclerListener lister) {
		mListener.add(lister);
	}

	public void deregisterListener(RecyclerListener lister) {
		mListener.remove(lister);
	}


	public void removeBitmapFromCache(String url) {
		if (url == null) {
			return;
		}

		Bitmap bm = getBitmapFromCache(url);
		if(bm == null){
			return;
		}
		synchronized (mCache) {
			mCache.remove(url);
			// The bitmap is recycled as it leaves the cache, so anything still holding it must
			// stop drawing it.
			bm.recycle();
		}
	}
}
