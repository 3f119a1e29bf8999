/*
 * Keeps a list of saved accounts as a JSON array encrypted through AesUtil, with one instance per
 * file path. getUsers decrypts and parses the whole file through read(); saveUser and deleteUser
 * load that list, edit it in memory and rewrite the whole file through write(), all under the
 * instance lock so edits on the same path do not interleave. Each entry is {"u": name, "p":
 * password, "m": phone}, and read and write must agree on these keys.
 */
package cn.dalvotor.sdk.util;

import android.content.Context;
import android.text.TextUtils;

import cn.dalvotor.sdk.entry.UserInfo;

import com.dalvotor.utils.util.AesUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地账号列表文件(加密保存), 最近登录的账号在最前
 */
public class UserFileUtil {
    /**
     * Upper bound on stored accounts; the oldest entries are dropped beyond it.
     */
    private static final int MAX_USERS = 10;
    /**
     * One instance per path means the instance lock guards each file, provided every caller passes
     * the same path string to getInstance.
     */
    private static final Map<String, UserFileUtil> instances = new HashMap<String, UserFileUtil>();
    private final File file;

    private UserFileUtil(String filePath) {
        file = new File(filePath);
    }

    public static synchronized UserFileUtil getInstance(String filePath) {
        UserFileUtil util = instances.get(filePath);
        if (util == null) {
            util = new UserFileUtil(filePath);
            instances.put(filePath, util);
        }
        return util;
    }

    /**
     * 全部账号, 最近登录的在前; 没有时为空列表
     */
    public synchronized ArrayList<UserInfo> getUsers() {
        ArrayList<UserInfo> users = new ArrayList<UserInfo>();
        String content = read();
        if (TextUtils.isEmpty(content)) {
            return users;
        }
        try {
            JSONArray array = new JSONArray(content);
            // Entries with an empty name are skipped; if parsing fails midway, the entries read so
            // far are still returned.
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                UserInfo userInfo = new UserInfo(obj.optString("u"), obj.optString("p"));
                userInfo.setPhone(obj.optString("m"));
                if (!TextUtils.isEmpty(userInfo.getUserName())) {
                    users.add(userInfo);
                }
            }
        } catch (JSONException e) {
            Logger.d("user file damaged: " + file);
        }
        return users;
    }

    /**
     * 最近登录的账号, 没有时返回 null
     */
    public UserInfo getUser(Context context) {
        ArrayList<UserInfo> users = getUsers();
        return users.isEmpty() ? null : users.get(0);
    }

    /**
     * 公共账号文件(多个游戏共用)中最近登录的账号, 没有时返回 null
     */
    public UserInfo getUserNew(Context context) {
        return getUser(context);
    }

    /**
     * 保存账号并排到最前, 同名账号只保留最新的
     */
    public synchronized void saveUser(UserInfo userInfo, Context context) {
        // A null user or empty name leaves the file untouched.
        if (userInfo == null || TextUtils.isEmpty(userInfo.getUserName())) {
            return;
        }
        ArrayList<UserInfo> users = getUsers();
        // Removing same-named entries first moves an existing account to the front instead of
        // duplicating it; with 10 stored and a new name, the list reaches 11 and the last entry is
        // dropped.
        removeByName(users, userInfo.getUserName());
        users.add(0, userInfo);
        while (users.size() > MAX_USERS) {
            users.remove(users.size() - 1);
        }
        write(users);
    }

    public synchronized void deleteUser(UserInfo userInfo, Context context) {
        if (userInfo == null) {
            return;
        }
        ArrayList<UserInfo> users = getUsers();
        // The file is rewritten only when something was removed.
        if (removeByName(users, userInfo.getUserName())) {
            write(users);
        }
    }

    private boolean removeByName(ArrayList<UserInfo> users, String name) {
        boolean removed = false;
        // Walking backwards keeps indexes valid after remove(i) and removes every duplicate, not
        // just the first.
        for (int i = users.size() - 1; i >= 0; i--) {
            if (users.get(i).getUserName().equals(name)) {
                users.remove(i);
                removed = true;
            }
        }
        return removed;
    }

    private String read() {
        if (!file.exists() || !file.isFile()) {
            return "";
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // Reads the whole file, looping because read() may return fewer bytes than asked for.
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            int len;
            while (off < data.length && (len = in.read(data, off, data.length - off)) != -1) {
                off += len;
            }
            String cipher = new String(data, 0, off, "UTF-8").trim();
            // Any read or decrypt exception yields "", which getUsers treats as an empty list, so
            // a following saveUser rewrites the file with only the new account.
            return TextUtils.isEmpty(cipher) ? "" : new AesUtil().getDesString(cipher);
        } catch (Exception e) {
            Logger.d("read user file failed: " + e);
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void write(ArrayList<UserInfo> users) {
        JSONArray array = new JSONArray();
        try {
            for (UserInfo user : users) {
                JSONObject obj = new JSONObject();
                obj.put("u", user.getUserName());
                // A null password or phone is stored as "".
                obj.put("p", user.getUserPassword() == null ? "" : user.getUserPassword());
                obj.put("m", user.getPhone() == null ? "" : user.getPhone());
                array.put(obj);
            }
        } catch (JSONException e) {
            // On a JSON error the method returns before opening the file, so the old contents
            // stay.
            e.printStackTrace();
            return;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            Logger.d("create user dir failed: " + parent);
            return;
        }
        OutputStream out = null;
        try {
            // false means overwrite, so the file holds only the latest encrypted list.
            out = new FileOutputStream(file, false);
            out.write(new AesUtil().getEncString(array.toString()).getBytes("UTF-8"));
            out.flush();
        } catch (Exception e) {
            Logger.d("write user file failed: " + e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
