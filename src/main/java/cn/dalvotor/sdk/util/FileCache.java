/*
 * Picks an image cache root once, at construction (external storage when mounted, the app cache
 * dir otherwise), and maps each url plus app id to a file under it.
 */
package cn.dalvotor.sdk.util;

import android.content.Context;
import android.os.Environment;

import com.dalvotor.utils.util.EncoderUtil;

import java.io.File;

/**
 * 下载图片的本地缓存位置: 有SD卡时在 dalvotor/cache/capture/<appId>, 否则在应用缓存目录
 */
public class FileCache {
    private final File cacheDir;

    public FileCache(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cacheDir = new File(Environment.getExternalStorageDirectory(), FileUtil.DOWNLOAD_DIR + File.separator
                    + FileUtil.CACHE_DIR + File.separator + "capture");
        } else {
            cacheDir = new File(context.getCacheDir(), "capture");
        }
    }

    /**
     * 图片 url 对应的缓存文件(文件名为 url 的 md5), 目录不存在时创建
     */
    public File getFile(String url, int appId) {
        // Each appId gets its own subfolder; a failed mkdirs is only logged, so the returned file
        // may point into a missing folder, and null urls all share one name.
        File dir = new File(cacheDir, String.valueOf(appId));
        if (!dir.exists() && !dir.mkdirs()) {
            Logger.d("create cache dir failed: " + dir);
        }
        return new File(dir, EncoderUtil.encodeByMD5(url == null ? "" : url));
    }
}
