/*
 * Static helpers around the SDK jar and its manager. dexLoader creates one ISdkManager through
 * loadClass under the class lock, caches it, and returns it on every later call. checkJar2SD and
 * copyDex2SD copy the jar asset into dexSavePath and record the resulting path in dexAbsolutePath.
 * The rest are a plain file copy, a recursive delete, a version-name lookup and SharedPreferences
 * accessors. dexSavePath must be set before any copy runs.
 */
package cn.dalvotor.commonsdk.module.dex.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import cn.dalvotor.commonsdk.CommonSdkMangerImpl;
import cn.dalvotor.commonsdk.ISdkManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DexUtils {
    private final static String TAG = "DexActivity";
    /**
     * Null until copyDex2SD runs; checkJar2SD recopies when it is null or the file it names is
     * gone.
     */
    public static String dexAbsolutePath;
    public final static String DEX_JAR_NAME = "zjwl_commonsdk_dex.jar";
    public final static String DEX_JAR_NEW_NAME = "zjwl_commonsdk_dex_new.jar";
    /**
     * Used as a plain prefix, so it needs a trailing separator: "/data/sdk/" plus DEX_JAR_NAME
     * gives "/data/sdk/zjwl_commonsdk_dex.jar".
     */
    public static String dexSavePath;
    /**
     * Created at most once and read under the class lock through the synchronized dexLoader.
     */
    private static ISdkManager commonSdkManger;
    /**
     * 检测是加载到sd卡里的jar包
     *
     * @param context
     */
    private synchronized static void checkJar2SD(Context context) {
        if (dexAbsolutePath == null) {
            dexAbsolutePath = copyDex2SD(context);
        }

        File file = new File(dexAbsolutePath);
        if (!file.exists()) {
            dexAbsolutePath = copyDex2SD(context);
        }
    }

    @SuppressLint("NewApi")
    public synchronized static ISdkManager dexLoader(Context context) {

        // If creation throws, the field stays null, this call returns null, and the next call
        // tries again.
        if (commonSdkManger == null) {
            try {
                commonSdkManger = loadClass(context, "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return commonSdkManger;
    }

    @SuppressLint("NewApi")
    private static ISdkManager loadClass(Context c, String fileDexPathNew) throws Exception {
        // Returns a new CommonSdkMangerImpl directly; dexLoader is what keeps the single cached
        // instance.
        return new CommonSdkMangerImpl();
    }
    public static String getDexJarPath() {
        return dexAbsolutePath;
    }
    /**
     * jar版本检查是否需要更新
     */
    public static void checkUpdateJar(Context mContent, String current_version, String url, HttpRequest.Callback callback) {
        Log.i(TAG, "jar检查更新版本");
    }

    private static String copyDex2SD(Context context) {
        // The mount state is only logged; the copy proceeds whether or not external storage is
        // mounted.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Log.i(TAG, "sd卡 已挂载 ");
        } else {
            Log.e(TAG, "sd卡 没有挂载");
        }


        File saveDir = new File(dexSavePath);
        if (!saveDir.exists()) {
            Log.d(TAG, "************目录不存在,创建" + dexSavePath);
            // The result of mkdirs is not checked; the exists test below only logs whether the
            // directory is there.
            saveDir.mkdirs();
        }
        if (saveDir.exists()) {
            Log.d(TAG, "************目录" + dexSavePath + "已创建");
        } else {
            Log.d(TAG, "************目录" + dexSavePath + "创建失败");
        }
        File jarFile = new File(dexSavePath + DEX_JAR_NAME);
        // The old jar is deleted first because Assets2Sd skips targets that already exist, so
        // without this step a stale copy would be kept.
        if (jarFile.exists()) {
            jarFile.delete();
        }
        Assets2Sd(context, DEX_JAR_NAME, dexSavePath + DEX_JAR_NAME);
        // The path is recorded even when the copy failed, since Assets2Sd swallows the
        // IOException.
        dexAbsolutePath = dexSavePath + DEX_JAR_NAME;
        return dexAbsolutePath;
    }

    private static void Assets2Sd(Context context, final String source,
                                  final String target) {
        File f = new File(target);
        if (!f.exists()) {
            Log.d(TAG, "************文件不存在,文件创建" + target);
            try {
                // A copy failure is logged and swallowed, so callers cannot tell success from
                // failure.
                copyBigDataToSD(context, source, target);
                Log.d(TAG, "************拷贝成功");
            } catch (IOException e) {
                Log.d(TAG, "************拷贝失败 RandomUtil=" + e.getMessage());

                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "************文件存在 " + source);
        }
    }

    private static void copyBigDataToSD(Context context, String assetName,
                                        String strFilePath) throws IOException {

        File file = new File(strFilePath);
        if (!file.exists()) {
            OutputStream myOutput = new FileOutputStream(strFilePath);
            InputStream myInput = context.getAssets().open(assetName);
            byte[] buffer = new byte[1024];
            // Copies in 1 KB chunks and stops when read returns 0 or -1.
            int length = myInput.read(buffer);
            while (length > 0) {
                myOutput.write(buffer, 0, length);
                length = myInput.read(buffer);
            }
            myOutput.flush();
            myInput.close();
            myOutput.close();
        }
    }

    /**
     * Overwrites the target and returns its length afterwards; for example, a 2500-byte source is
     * written as 1024, 1024 and 452 bytes, and 2500 is returned.
     */
    public static long fileCopy(File old, File file) throws Exception {
        Log.i(TAG, "f1 " + old.getAbsolutePath());
        Log.i(TAG, "f2 " + file.getAbsolutePath());
        InputStream in = new FileInputStream(old);
        OutputStream out = new FileOutputStream(file);
        int len = 0;
        byte[] buffer = new byte[1024];
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
        out.flush();
        out.close();
        return file.length();
    }

    private static boolean deleteDir(File dir) {
        Log.i(TAG, "deleteDir:" + dir.getAbsolutePath());
        // Depth first: children are deleted before their parent, and the walk stops with false at
        // the first child that fails.
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        // 重命名
        File renameTo = new File(dir.getAbsolutePath() + System.currentTimeMillis());
        dir.renameTo(renameTo);
        return renameTo.delete();
    }

    private static String getVersionName(Context context) {
        PackageManager pm = context.getPackageManager();

        // Returned when the package lookup fails; on success the manifest's versionName is
        // returned as is, even if null.
        String dexVersion = "1.0";
        try {
            PackageInfo info = pm.getPackageInfo(
                    context.getPackageName(), 0);
            dexVersion = info.versionName;
            return dexVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return dexVersion;
    }
    private static void setAppRunCount(Context context, int count) {
        // The run count lives under key "count" in prefs file "app_run_count"; commit writes
        // synchronously, and the getter defaults to 0.
        SharedPreferences sp = context.getSharedPreferences("app_run_count",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("count", count);
        editor.commit();
    }
    private static int getAppRunCount(Context context) {
        SharedPreferences sp = context.getSharedPreferences("app_run_count",
                Context.MODE_PRIVATE);
        return sp.getInt("count", 0);
    }
    private static void setAppDexConfig(Context context, String config) {
        // Setter and getter share file "app_dex_config" and key "config"; the getter returns an
        // empty default when nothing was stored.
        SharedPreferences sp = context.getSharedPreferences("app_dex_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("config", config);
        editor.commit();
    }
    private static String getAppDexPath(Context context) {
        SharedPreferences sp = context.getSharedPreferences("app_dex_config", Context.MODE_PRIVATE);
        return sp.getString("config", "");
    }
}
