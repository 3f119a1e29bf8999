/*
 * Builds and checks paths on external storage for downloaded APKs, icons, account photos and small
 * data files, and reads and writes those data files through AesUtil. The static mRootDir is shared
 * state: each getter that needs it calls initDirector when it is null and returns null if it is
 * still null. APK paths are resolved under mRootDir and checked with isInsideDir, so names taken
 * from a game or job cannot point outside it. The init-data and UTMA helpers use INFO_DIR and go
 * through writeString and readString, which need mounted storage.
 */
package cn.dalvotor.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import cn.dalvotor.sdk.download.DownloadJob;
import cn.dalvotor.sdk.entry.Game;
import cn.dalvotor.sdk.entry.UserInfo;

import com.dalvotor.utils.util.AesUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtil
{
    public static final String TAG = FileUtil.class.getSimpleName();
    public static final String DOWNLOAD_DIR = "dalvotor";
    public static final String CACHE_DIR = "cache";
    private static final String KKK_INIT_DATA = "INIT.DAT";
    public static final String KKK_UTMA_INF = "UTMA.DAT";
    /**
     * Starts and ends with '/', so callers append a file name directly after the storage root plus
     * this value.
     */
    public static final String INFO_DIR = "/Android/data/"+DOWNLOAD_DIR+"/";
    public static final String KKK_USERINF_NEW = "USER.DAT";
    /**
     * Assigned by initDirector whenever storage is mounted, even if creating the folder then
     * fails; null until a call finds storage mounted.
     */
    private static File mRootDir;



    /**
     * True only for MEDIA_MOUNTED; any other state, or an exception while querying, gives false.
     */
    private static boolean sdcardAvailable() {
        try {
            String state = Environment.getExternalStorageState();
            if (state.equals(android.os.Environment.MEDIA_MOUNTED)) {
                return true;
            } else {
                Logger.d(TAG, "SDCard无法正常使用...");
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Creates the parent folders (everything up to and including the last '/') and then an empty
     * file if none exists, so a following FileReader or FileWriter has a file to open; e.g. for
     * "/sdcard/x/INIT.DAT" the folder "/sdcard/x/" is made first. Errors are only printed, and
     * callers ignore the result.
     */
    private static boolean init(String fileName) {
        try {
            Logger.d(TAG, "fileName =" + fileName);
            String prefixFilder = fileName.substring(0, fileName.lastIndexOf("/") + 1);
            File file = new File(prefixFilder);
            if (!file.exists() || !file.isDirectory()) {
                file.mkdirs();
            }
            file = new File(fileName);
            if (!file.exists() && !file.isFile()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Instance method; true only for an existing regular file, so a directory with that name
     * counts as absent.
     */
    public boolean exists(String fileName) {
        boolean isExist = false;
        try {
            File file = new File(fileName);
            if (file.exists() && file.isFile()) isExist = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isExist;
    }

    /**
     * Removes every "_temp" in the whole path, folder names included, and moves the file there;
     * e.g. "/d/game_temp.apk" becomes "/d/game.apk". Returns the new path on success, and null if
     * the file is missing, the rename fails or an exception occurs.
     */
    public String rename(String fileName) {
        String apkFilePath = null;
        try {
            File file = new File(fileName);
            if (file.exists() && file.isFile()) {
                Logger.d(TAG, "修改前文件名称是：" + file.getName());
                String newPath = fileName.replace("_temp", "");
                Logger.d(TAG, "newPath=" + newPath);
                File newFile = new File(newPath);
                Logger.d(TAG, "修改后文件名称是：" + newFile.getName());

                if (file.renameTo(newFile)) {
                    apkFilePath = newFile.getPath();
                    Logger.d(TAG, "修改成功!");
                } else {
                    Logger.d(TAG, "修改失败!");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return apkFilePath;
    }

    /**
     * 安装
     *
     * @param file
     */

    public static void installPackage(Context context, File file) {
        Logger.d("安装包 ---> " + file);
        if ((context == null) || (file == null)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    /**
     * Same mount test as sdcardAvailable, but public and without logging or exception handling.
     */
    public static boolean isMounted() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            return false;
        }
        return true;
    }


    /**
     * 文件是否存在
     *
     * @param file
     * @return
     */
    public static boolean isApkFileexists(File file) {
        if (file == null) {
            return false;
        }

        // Requires an existing regular file whose name ends with ".apk", compared
        // case-sensitively.
        if (file.exists() && file.isFile() && file.getName().endsWith(".apk")) {
            return true;
        }

        return false;
    }

    /**
     * 获取apk保存文件
     *
     * @param game 游戏信息
     * @param url  下载地址
     * @return
     */
    public static File getSavedApkFile(Game game, String url) {
        /* 判断sdcard */
        if (!Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            return null;
        } /* 判断如果没有初始化成功 再次初始化 */
        // Retries initDirector once when the root is still unset.
        if (FileUtil.mRootDir == null) {
            FileUtil.initDirector();
            /* 还是没有初始化成功 */
            if (FileUtil.mRootDir == null) {
                return null;
            }
        }
        /* 参数为空返回null */
        if (game == null || url == null || url.equals("")) {
            return null;
        }
        /* 以游戏名称作为下载目录 */
        File dirGameType = new File(mRootDir, game.name);
        // game.name becomes a folder name, so a value such as "../x" would resolve outside the
        // root; such paths are rejected here.
        if (!isInsideDir(mRootDir, dirGameType)) {
            return null;
        }

        /* 创建目录，失败返回null */
        if (!dirGameType.exists() || dirGameType.isFile()) {
            // mkdir makes a single level, so it fails when mRootDir itself is missing or when a
            // plain file already holds this name.
            if (!dirGameType.mkdir()) {
                Logger.d("创建apk目录失败------------" + game.name + "|");
                return null;
            }
        }
        /* 解析url,获得文件名 */
        String[] split = url.split("/");
        // A url made only of slashes, such as "/", splits into an empty array and is rejected; a
        // trailing slash is dropped by split, so "a/b/" yields "b" as the last segment.
        if (split == null || split.length == 0) {
            return null;
        }
        Logger.d(TAG, "url = " + url);
        Logger.d(TAG, "split = " + split);
        // The name is the last url segment without its final extension, plus "_id_name__.apk";
        // e.g. ".../pkg.v2.apk" for game id 7 named "g" gives "pkg.v2_7_g__.apk".
        String temp = split[split.length - 1];
        // A last segment without a '.' is kept whole.
        temp = (temp.lastIndexOf(".") < 0 ? temp : temp.substring(0, temp.lastIndexOf("."))) + "_" + game.id + "_" + game.name + "__.apk";

        /* 转成文件对象 */
        File apkFile = new File(dirGameType, temp + "");
        // Checked again because the name built from the url and game.name may itself contain
        // separators or "..".
        if (!isInsideDir(dirGameType, apkFile)) {
            return null;
        }
        return apkFile;
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the prefix test. baseDir itself does
     * not count as inside it, and any IOException while resolving counts as outside.
     */
    private static boolean isInsideDir(File baseDir, File file) {
        try {
            // The trailing separator stops a sibling such as "dalvotor2" from passing as inside
            // "dalvotor".
            String basePath = baseDir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 初始文件夹
     */
    public static void initDirector() {
        // Leaves mRootDir unchanged when storage is not mounted. Otherwise it sets mRootDir,
        // creates that folder if missing and then the cache subfolder; if the root cannot be made,
        // mRootDir still holds the path but the cache folder is not attempted.
        Logger.d("init director");
        /* 判断sdcard */
        if (!Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            Logger.d("sdcard not mounted---------------");
            Log.d("wy", "sdcard not mounted -----------");
            return;
        }
        // The root is the fixed "dalvotor" folder on external storage, shared by all apps using this
        // SDK.
        mRootDir = new File(Environment.getExternalStorageDirectory(),
                DOWNLOAD_DIR);
        // A plain file with the root's name makes mkdir fail, which takes the early-return branch.
        if (!mRootDir.exists() || mRootDir.isFile()) {

            if (mRootDir.mkdir()) {
                File cacheDir = new File(mRootDir, CACHE_DIR);
                if (!cacheDir.exists() || cacheDir.isFile()) {
                    if (!cacheDir.mkdir()) {
                        Logger.d("创建cache目录失败");
                    }
                }
            } else {
                Logger.d("创建douwan目录失败");
                return;
            }
        } else {
            // The root already exists, so only the cache subfolder may need creating; a failure
            // here is only logged.
            File cacheDir = new File(mRootDir, CACHE_DIR);
            if (!cacheDir.exists() || cacheDir.isFile()) {
                if (!cacheDir.mkdir()) {
                    Logger.d("创建cache目录失败");
                }
            }
        }
    }

    public static File getIconSavedFile(int gameId, String url) {
        if (!isMounted()) {
            return null;
        }

        if (url == null) {
            return null;
        }
        if (mRootDir == null) {
            initDirector();
            if (mRootDir == null) {
                return null;
            }
        }
        // Icons go under Android/data/dalvotor/cache, not under mRootDir; mRootDir is checked only so
        // that storage is initialized.
        String desDir = Environment.getExternalStorageDirectory() + INFO_DIR;
        // Nothing is created here, so the cache folder under INFO_DIR may not exist yet.
        File cacheFilder = new File(desDir, CACHE_DIR);
        String iconName = "_" + gameId + "_" + url.substring(url.lastIndexOf("/") + 1);
        return new File(cacheFilder, iconName);
    }

    public static String getAccountPhotoPath(String url) {
        if (!isMounted()) {
            return null;
        }

        if (url == null) {
            return null;
        }
        if (mRootDir == null) {
            initDirector();
            if (mRootDir == null) {
                return null;
            }
        }
        // Unlike the icon path, this lies in mRootDir's cache folder and has no id prefix, so two
        // urls ending in the same segment map to one file.
        return mRootDir + "/" + CACHE_DIR + "/" + url.substring(url.lastIndexOf("/") + 1);
    }

    public static File getSavedApkFile(DownloadJob job, String url) {
        /* 判断sdcard */
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        /* 判断如果没有初始化成功 再次初始化 */
        if (FileUtil.mRootDir == null) {
            FileUtil.initDirector();
            /* 还是没有初始化成功 */
            if (FileUtil.mRootDir == null) {
                return null;
            }
        }
        /* 参数为空返回null */
        if (job == null || url == null || url.equals("")) {
            return null;
        }

        /* 以job的attach2作为下载目录 */
        File dirGameType = new File(mRootDir, job.getAttach2());
        // getAttach2 serves as the folder name and, below, as the file-name prefix; values that
        // resolve outside the root are rejected.
        if (!isInsideDir(mRootDir, dirGameType)) {
            return null;
        }

        /* 创建目录，失败返回null */
        if (!dirGameType.exists() || dirGameType.isFile()) {
            if (!dirGameType.mkdir()) {
                Logger.d("创建apk目录失败------------" + job.getAttach2());
                return null;
            }
        }
        /* 解析url,获得文件名 */
        String[] split = url.split("/");
        if (split == null || split.length == 0) {
            return null;
        }
        // Here the name is attach2_attach3_<segment without extension>.apk; e.g. attach2 "g",
        // attach3 "9" and ".../pkg.apk" give "g_9_pkg.apk".
        String temp = split[split.length - 1];
        // Same rule as the Game variant: a last segment without a '.' is kept whole.
        temp = temp.lastIndexOf(".") < 0 ? temp : temp.substring(0, temp.lastIndexOf("."));

        /* 转成文件对象 */
        File apkFile = new File(dirGameType, job.getAttach2() + "_" + job.getAttach3() + "_" + temp + ".apk");
        if (!isInsideDir(dirGameType, apkFile)) {
            return null;
        }
        return apkFile;
    }

    /**
     * Returns "" for null or empty input, and the whole string when it holds no File.separator,
     * since lastIndexOf gives -1 and substring then starts at 0.
     */
    public static String getFileName(String pathStr) {
        if (com.dalvotor.utils.util.StrUtil.isNullOrEmpty(pathStr))
            return "";
        int separatorIndex = pathStr.lastIndexOf(File.separator);
        return pathStr.substring((separatorIndex + 1));
    }

    /**
     * 存储string对象
     *
     * @param content string对象
     * @param path    文件路径
     * @return 布尔结果
     */
    public static boolean writeString(String content, String path) {
        // Returns false without touching the disk when storage is not mounted; otherwise the file
        // and its folders are created first, then the file is overwritten (append is false) with
        // the getEncString form of content.
        if (sdcardAvailable()) {
            init(path);
            try {
                FileWriter fr = new FileWriter(new File(path), false);
                fr.write(new AesUtil().getEncString(content));
                fr.flush();
                fr.close();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * 读取string对象
     *
     * @param path
     * @return string对象
     */
    public static String readString(String path) {
        // Returns null when storage is not mounted, "" on any exception, and otherwise the file
        // text passed through getDesString; an empty file stays "".
        String content = "";
        try {
            if (sdcardAvailable()) {
                // init creates the file when it is absent, so reading a missing path yields ""
                // instead of throwing.
                init(path);
                BufferedReader br = new BufferedReader(new FileReader(new File(
                        path)));

                StringBuffer contents = new StringBuffer();
                String line = null;
                while ((line = br.readLine()) != null) {
                    // readLine drops line terminators, so the lines of a multi-line file are
                    // joined into one string before decoding.
                    contents.append(line);
                }
                br.close();
                content = contents.toString();
                if (null != content && !content.equals("")) {
                    content = new AesUtil().getDesString(content);
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            return "";
        }
        return content;
    }

    /**
     * Writes to INFO_DIR plus INIT.DAT on external storage; a failure is only logged.
     */
    public static void saveInitData(Context context, String initData) {

        if (sdcardAvailable()) {
            String path = Environment.getExternalStorageDirectory()
                    + INFO_DIR + KKK_INIT_DATA;
            if (!writeString(initData, path)) {
                Logger.d("init save data faile");
            }
        } else {
            Logger.d("init save data faile no sd");
        }

    }

    /**
     * Returns "" when storage is unmounted or the file is missing, so this never creates INIT.DAT;
     * otherwise it returns whatever readString returns.
     */
    public static String getInitData(Context context) {

        if (sdcardAvailable()) {
            String path = Environment.getExternalStorageDirectory()
                    + INFO_DIR + KKK_INIT_DATA;
            File initFile = new File(path);
            if (initFile.exists() && initFile.isFile()) {

                return readString(path);
            }
        } else {
            Logger.d("init save data faile no sd");

        }

        return "";
    }

    /**
     * 用户信息
     *
     * @param context
     * @return
     */
    public static UserInfo getUserInfo(Context context) {
        // The app's own account list (in its private folder) takes priority; the shared USER.DAT is
        // used only when it is absent.
        String path = context.getFilesDir() + File.separator
                + "dalvotor_user_info.properties";
        if (!FileUtil.sdcardAvailable()) {// sd卡不可用
            return null;
        }

        File userFile = new File(path);
        if (userFile.exists()) {
            return UserFileUtil.getInstance(path).getUser(context);
        }

        Logger.d("新版公共用户数据");

        path = Environment.getExternalStorageDirectory()
                + INFO_DIR + KKK_USERINF_NEW;
        userFile = new File(path);
        if (!userFile.exists()) {
            return null;
        } else {
            return UserFileUtil.getInstance(path).getUserNew(context);
        }

    }

    /**
     * Returns null when storage is unmounted or the file is absent, and otherwise readString's
     * result.
     */
    public static String getUtmaInfo(Context context) {
        if (!FileUtil.sdcardAvailable()) {// sd卡不可用
            return null;
        }
        String path = Environment.getExternalStorageDirectory()
                + INFO_DIR + KKK_UTMA_INF;
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        return FileUtil.readString(path);
    }

    /**
     * Any exception is swallowed and no result is reported; writeString itself creates the file
     * and its folders.
     */
    public static void saveUtmaInfo(Context context, String info) {
        try {
            if (!FileUtil.sdcardAvailable()) {// sd卡不可用
                return;
            }
            String path = Environment.getExternalStorageDirectory()
                    + INFO_DIR + KKK_UTMA_INF;
            File file = new File(Environment.getExternalStorageDirectory()
                    + INFO_DIR);
            if (file.exists()) {
                file.mkdirs();
            }
            FileUtil.writeString(info, path);
        } catch (Exception e) {
        }
    }
}
