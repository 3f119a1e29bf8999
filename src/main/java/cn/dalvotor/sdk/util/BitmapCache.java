/*
 * Wraps bitmaps in BitmapDrawable objects and keeps one per bitmap in a static weak-keyed map, so
 * repeated calls for the same bitmap return the same Drawable.
 */
package cn.dalvotor.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 位图转 Drawable 的缓存, 同一张位图复用同一个 Drawable
 */
public class BitmapCache {
    private static final Map<Bitmap, Drawable> cache = new WeakHashMap<Bitmap, Drawable>();

    /**
     * Synchronized because the map is static and shared across callers; the returned Drawable is
     * shared too, so a change made through one caller affects the others.
     */
    public static synchronized Drawable getDrawable(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Drawable drawable = cache.get(bitmap);
        if (drawable == null) {
            drawable = new BitmapDrawable(context.getResources(), bitmap);
            cache.put(bitmap, drawable);
        }
        return drawable;
    }
}
