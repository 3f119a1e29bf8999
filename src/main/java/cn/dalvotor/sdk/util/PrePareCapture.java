/*
 * Loads per-app screenshot bitmaps at sizes chosen from screen density and image shape. A request
 * first checks a map of soft references keyed "appId_position". It then tries the file FileCache
 * assigns to the URL, and if that file is absent starts a DownloadJob and returns null. When a job
 * completes, its listener decodes the file, caches it under the same key and sends it in a Message
 * to each added handler whose appId matches. Handlers must be added before the download finishes
 * to receive it, and removing the last one recycles every cached bitmap.
 */
package cn.dalvotor.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.widget.Gallery;
import android.widget.Gallery.LayoutParams;

import cn.dalvotor.sdk.download.DownloadJob;
import cn.dalvotor.sdk.download.DownloadJobListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class PrePareCapture {

    /**
     * TYPE_Horizontal and TYPE_vertical serve as captureOrientation values; TYPE_FIX and TYPE_FULL
     * serve as GralleryType values.
     */
    public static final int TYPE_Horizontal = 0;
    public static final int TYPE_vertical = 1;
    public static final int TYPE_FIX = 2;
    public static final int TYPE_FULL = 3;

    /**
     * Only TYPE_FULL changes decoding: it takes the full-size paths in getlocalBitmap, and every
     * other value takes getScaleBitmap.
     */
    private int GralleryType = -1;

    private Context context;
    private FileCache fileCache;
    private int captureOrientation;
    /**
     * Static, so every instance reads the density set by whichever instance was constructed last.
     */
    private static float density;
    private List<CaptureBaseHandler> mHandlers = new ArrayList<CaptureBaseHandler>();
    /**
     * Soft references let the runtime reclaim cached bitmaps under memory pressure; a cleared
     * entry simply counts as a miss in execute.
     */
    private HashMap<String, SoftReference<Bitmap>> bitmapCache = new HashMap<String, SoftReference<Bitmap>>();
    private static final float computscale_Horizontal_big = 2f;
    private static final float computscale_Horizontal_big_Full = 2.4f;
    private static final float computscale_Horizontal_small = 1.2f;
    private static final float computscale_vertical_big = 1.55f;
    private static final float computscale_vertical_big_Full = 2.4f;
    private static final float computscale_vertical_small = 0.8f;
    private static final int zoomscale = 2;
    /**
     * Screen width and height in pixels, recorded at construction.
     */
    int w;
    int h;
    private DisplayMetrics displayMetrics;

    /**
     * @param captureOrientation 大小图的方向
     *                           0是横屏
     *                           1是竖屏
     */
    public PrePareCapture(Context context, int captureOrientation, int GralleryType) {
        this.context = context;
        this.captureOrientation = captureOrientation;
        fileCache = new FileCache(context);
        displayMetrics = new DisplayMetrics();
        displayMetrics = context.getResources().getDisplayMetrics();
        density = displayMetrics.density;
        this.GralleryType = GralleryType;

        h = displayMetrics.heightPixels;
        w = displayMetrics.widthPixels;

        Logger.d("density---------------=" + density);
        Logger.d("h---------------=" + h);
        Logger.d("w---------------=" + w);
    }

    /*
     * captureOrientation 默认是竖屏
     * gralleryType 默认FIX
     */
    public static PrePareCapture getInstance(
            Context context) {
        // Each getInstance call builds a new object, so caches and handlers are not shared between
        // callers.
        return new PrePareCapture(context, TYPE_vertical, TYPE_FIX);
    }

    public static PrePareCapture getInstance(Context context,
                                             int captureOrientation, int GralleryType) {
        return new PrePareCapture(context, captureOrientation, GralleryType);
    }

    public static PrePareCapture getInstance(Context context,
                                             int captureOrientation) {
        return new PrePareCapture(context, captureOrientation, TYPE_FIX);
    }

    public Bitmap loadCapture(final String url, final int appId,
                              final int position, final int orientation) {
        return execute(url, appId, position, orientation);
    }

    private Bitmap execute(String url, int appid, int position, int imageOrientation) {
        if (url == null) {
            return null;
        }
        Bitmap cachebitmap = null;
        // The key joins app id and position: app 12, position 3 gives "12_3". The completion
        // listener builds the same key.
        String tag = appid + "_" + position;
        if (bitmapCache.containsKey(tag)) {
            SoftReference<Bitmap> reference = bitmapCache.get(tag);
            Bitmap bitmap = reference.get();
            if (bitmap != null) {
                cachebitmap = bitmap;
            }
        }

        if (cachebitmap != null) {
            return cachebitmap;
        }
        // Decodes synchronously on the calling thread.
        Bitmap localB = getlocalBitmap(url, new PrepareCaptureTag(appid,
                imageOrientation, position));
        if (localB != null) {
            bitmapCache.put(tag, new SoftReference<Bitmap>(localB));
            return localB;
        } else {
            // On a miss the caller gets null now and the bitmap later through a handler message.
            // Each call that misses starts another DownloadJob for the same target file.
            getRemoteBitmap(url, appid, position, imageOrientation);
        }
        return localB;
    }

    private void getRemoteBitmap(String url, int appid, int position, int imageOrientation) {
        // Downloads into the same FileCache file that getlocalBitmap reads, so the completion
        // listener finds it by URL and app id.
        DownloadJob dJob = new DownloadJob(context, url,
                fileCache.getFile(url, appid), 0);
        dJob.setDownloadJobListener(mDownloadJobListener);
        // The tag carries app id and position through the job so the listener can build the cache
        // key and the message.
        PrepareCaptureTag tag = new PrepareCaptureTag();
        tag.type = imageOrientation;
        tag.position = position;
        tag.appId = appid;
        dJob.setTag(tag);
        dJob.start();
    }

    // 将自定义handler加入到队列中
    public void addHandler(PrePareCapture.CaptureBaseHandler handler) {
        // Shares this lock with the completion listener and removeHandler.
        synchronized (mHandlers) {
            mHandlers.add(handler);
        }
    }

    private Bitmap getlocalBitmap(String url, PrepareCaptureTag tag) {
        Bitmap bitmap = null;
        File file = fileCache.getFile(url,
                tag.appId);
        // Only the tag's app id is used here; the size comes from density and the file's own
        // bounds.
        if (file.exists() && !file.isDirectory()) {
            if (GralleryType == TYPE_FULL) {
                // In full mode, density below 2 decodes the file unscaled; density 2 or above uses
                // the fixed full sizes.
                if (density < 2) {
                    bitmap = getBitmap(file.getAbsolutePath());
                } else {
                    bitmap = getScaleFullBitmap(file.getAbsolutePath());
                }
            } else {
                bitmap = getScaleBitmap(file.getAbsolutePath());
            }
        }
        return bitmap;
    }

    public Bitmap getScaleBitmap(String fileName, int newWigth, int newHeight) {

        Bitmap bitmap = getBitmap(fileName);
        if (bitmap == null) {
            return bitmap;
        }
        try {
            // Decodes at full size first, then scales to exactly the given size without filtering,
            // so aspect ratio is not preserved. Running out of memory gives null.
            bitmap = Bitmap.createScaledBitmap(bitmap, newWigth, newHeight,
                    false);
        } catch (OutOfMemoryError e) {
            Logger.d("OutOfMemoryError  getScaleBitmap");
            if(GralleryType == TYPE_FIX){
            }
            return null;
        }

        return bitmap;

    }

    public Bitmap getScaleBitmap(InputStream inputStream, int newWigth,
                                 int newHeight) {
        try {
            // Same scaling from a stream; the caller keeps ownership of the stream.
            return Bitmap.createScaledBitmap(
                    BitmapFactory.decodeStream(inputStream), newWigth, newHeight,
                    false);
        } catch (OutOfMemoryError e) {
            Logger.d("OutOfMemoryError  createScaledBitmap");
            if(GralleryType == TYPE_FIX){
            }
            return null;
        }
    }

    public Gallery.LayoutParams getSFullLayoutParams() {
        int scaleWigth;
        int scaleHeight;
        // Density above 1.5 uses 864x528, otherwise 480x320. Portrait swaps them, so density 2 in
        // portrait gives 528 wide by 864 tall.
        if (density > 1.5) {
            scaleWigth = 864;
            scaleHeight = 528;
        } else {
            scaleWigth = 480;
            scaleHeight = 320;
        }
        if (captureOrientation == TYPE_Horizontal) {
            return new LayoutParams(scaleWigth, scaleHeight);
        }
        return new LayoutParams(scaleHeight, scaleWigth);
    }

    public Gallery.LayoutParams getSmallLayoutParams() {
        int scaleWigth;
        int scaleHeight;
        // Examples: density 1 in landscape gives 240x160; density 3 in portrait gives 341x527.
        if (captureOrientation == TYPE_Horizontal) {
            if (density > 1.5) {
                scaleWigth = 680;
                scaleHeight = 440;
            } else if (density <= 1) {
                scaleWigth = 240;
                scaleHeight = 160;
            } else if (density == 1.5) {
                scaleWigth = 432;
                scaleHeight = 288;
            } else {
                // Densities between 1 and 1.5 (for example 1.3) take the 1.5 size.
                scaleWigth = 432;
                scaleHeight = 288;
            }
        } else {
            if (density > 1.5) {
                scaleWigth = 341;
                scaleHeight = 527;
            } else if (density <= 1) {
                scaleWigth = 160;
                scaleHeight = 240;
            } else if (density == 1.5) {
                scaleWigth = 192;
                scaleHeight = 288;
            } else {
                scaleWigth = 192;
                scaleHeight = 288;
            }
            return new LayoutParams(scaleWigth, scaleHeight);
        }
        return new LayoutParams(scaleWigth, scaleHeight);
    }

    public Bitmap getScaleBitmap(String fileName) {
        Options options = new Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels. A square
        // image takes the portrait branch.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fileName, options);

        // 横屏大小图
        if (options.outWidth > options.outHeight) {
            if (density > 1.5) {
                // For example, a 1280x720 file becomes 680x440 at density 3, and at density 1 it
                // is subsampled by 2 to 640x360.
                return getScaleBitmap(fileName, 680, 440);
            } else if (density < 1) {
                return getBitmap(fileName, 2);
            } else if (density == 1) {
                return getBitmap(fileName, 2);
            } else if (density <= 1.5) {
                return getScaleBitmap(fileName, 432, 288);
            }
        } else {
            // 竖屏大小图
            if (density > 1.5) {
                return getScaleBitmap(fileName, 372, 558);
            } else if (density < 1) {
                return getBitmap(fileName, 2);
            } else if (density == 1) {
                return getBitmap(fileName, 2);
            } else if (density <= 1.5) {
                return getScaleBitmap(fileName, 192, 288);
            }

        }
        // Densities strictly between 1 and 1.5 take the 1.5 scaling; a file that cannot be decoded
        // gives null from the calls above.
        return null;
    }

    public Bitmap getScaleFullBitmap(String fileName) {
        Options options = new Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fileName, options);

        // 横屏大小图
        if (options.outWidth > options.outHeight) {
            if (density > 1.5) {
                // From getlocalBitmap this is reached only at density 2 or more, so these first
                // branches are the ones taken there: landscape gives 816x528 and portrait gives
                // 576x864.
                return getScaleBitmap(fileName, 816, 528);
            } else if (density < 1) {
                return getBitmap(fileName, 2);
            } else if (density == 1) {
                return getBitmap(fileName, 2);
            } else if (density == 1.5) {
                return getScaleBitmap(fileName, 432, 288);
            }
        } else {
            // 竖屏大小图
            if (density > 1.5) {
                return getScaleBitmap(fileName, 576, 864);
            } else if (density < 1) {
                return getBitmap(fileName, 2);
            } else if (density == 1) {
                return getBitmap(fileName, 2);
            } else if (density == 1.5) {
                return getScaleBitmap(fileName, 240, 360);
            }

        }
        return null;
    }

    public static Bitmap getBitmap(String pathOfFile, int scale) {
        Options opts = new Options();
        // A sample size of 2 halves each side, leaving a quarter of the pixels. RGB_565 stores 2
        // bytes per pixel with no alpha.
        opts.inSampleSize = scale;
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeFile(pathOfFile, opts);
    }
    public Bitmap getBitmap(String pathOfFile) {
        if( pathOfFile == null ){
            return null;
        }

        FileInputStream fis = null;
        Options opts = new Options();
        opts.inDither = false;
        // Decodes at full size in RGB_565 through the file descriptor, with a 12 KiB temporary
        // buffer.
        opts.inPurgeable = true;
        opts.inPreferredConfig = Config.RGB_565;
        opts.inTempStorage = new byte[12 * 1024];
        Bitmap bitmap = null;
        try {
            fis = new FileInputStream(new File(pathOfFile));
            try {
                bitmap = BitmapFactory.decodeFileDescriptor(fis.getFD(), null,
                        opts);
            } catch (IOException e) {
                e.printStackTrace();
                Logger.d("IOException  getBitmap");
                if(GralleryType ==TYPE_FIX){

                }
                return null;
            } finally {
                // The stream is closed whether or not decoding succeeded. An out-of-memory error
                // from the decode reaches the outer catch after this close.
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (FileNotFoundException e) {
            Logger.d("FileNotFoundException  getBitmap");
            if(GralleryType ==TYPE_FIX){

            }
            return null;
        } catch (OutOfMemoryError e) {
            Logger.d("OutOfMemoryError  getBitmap");
            if(GralleryType ==TYPE_FIX){

            }
            return null;
        }

        return bitmap;
    }

    /**
     * Does not close the stream; the caller owns it.
     */
    public static Bitmap getBitmap(InputStream stream, int scale) {
        Options opts = new Options();
        opts.inSampleSize = scale;
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeStream(stream, null, opts);
    }

    private DownloadJobListener mDownloadJobListener = new DownloadJobListener() {

        @Override
        public void onDownloading(DownloadJob job, long downloadSize) {

        }

        @Override
        public void onDownloadStateChanged(DownloadJob job, int state) {
            // 4: 下载完成
            if (state == DownloadJob.STATE_COMPLETED) {
                PrepareCaptureTag tag = (PrepareCaptureTag) job.getTag();
                if (tag == null) {
                    return;
                }
                // Decodes once, so every matching handler receives the same Bitmap object.
                Bitmap bitmap = getlocalBitmap(job.getUrl(), tag);
                if (bitmap == null) {
                    return;
                }
                synchronized (mHandlers) {
                    Iterator<CaptureBaseHandler> iterator = mHandlers
                            .iterator();
                    while (iterator.hasNext()) {
                        CaptureBaseHandler handler = iterator.next();
                        // Handlers registered for other apps are skipped. If none matches, the
                        // bitmap is neither cached nor delivered.
                        if (handler.appId != tag.appId) {
                            continue;
                        }
                        String cacheKey = tag.appId + "_" + tag.position;
                        bitmapCache.put(cacheKey, new SoftReference<Bitmap>(bitmap));
                        // arg1 carries the app id, arg2 the position and obj the bitmap.
                        Message msg = Message.obtain();
                        msg.arg1 = tag.appId;
                        msg.arg2 = tag.position;
                        msg.obj = bitmap;
                        handler.sendMessage(msg);
                    }
                }

            }
        }
    };

    /**
     * 移除handler, 最后一个handler移除后清空缓存
     *
     * @param mHandler 要移除的handler
     * @param appId    未使用
     */
    public void removeHandler(Handler mHandler, int appId) {
        synchronized (mHandlers) {
            if (mHandlers.contains(mHandler)) {
                mHandlers.remove(mHandler);
            }
            // Cached bitmaps are recycled for all apps, so only once no handler's views can still
            // be drawing them.
            if (mHandlers.isEmpty()) {
                clearCache(appId);
            }
        }
    }

    /**
     * 清空所有缓存
     */
    private void clearCache(int appId) {
        // Recycles every live cached bitmap for all app ids, then empties the map. System.gc only
        // requests a collection.
        Iterator<SoftReference<Bitmap>> iterator = bitmapCache.values().iterator();
        SoftReference<Bitmap> reference;
        while (iterator.hasNext()) {
            reference = iterator.next();
            Bitmap cacheBitmap = reference.get();
            if (cacheBitmap != null) {
                if (!cacheBitmap.isRecycled()) {
                    Logger.d("SoftReference---cachebitmap recycle");
                }
                cacheBitmap.recycle();
            }
        }
        bitmapCache.clear();
        System.gc();
    }

    /**
     * Set appId before addHandler, because completion messages go only to handlers whose appId
     * equals the job's. It defaults to 0.
     */
    public static class CaptureBaseHandler extends Handler {
        public int appId;
    }

    /**
     * Travels as the DownloadJob tag and is cast back from it in the completion listener.
     */
    class PrepareCaptureTag {
        int appId;
        int type;
        int position;

        public PrepareCaptureTag() {
        }

        public PrepareCaptureTag(int appId, int type, int position) {
            this.appId = appId;
            this.type = type;
            this.position = position;
        }
    }
}
