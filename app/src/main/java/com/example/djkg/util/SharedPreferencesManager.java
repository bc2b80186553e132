/*
 * Singleton wrapper for reading and writing named private SharedPreferences files. Each call opens
 * the file by name through the given Context. Getters fall back to "" or 0 when a key is missing.
 * Every write goes through apply, so it is saved in the background while later reads in the
 * process already see it. savaUser writes the signed-in user into the "user" file, where
 * ParamsInterceptor also keeps the session cookie, and out clears a whole file.
 */
package com.example.djkg.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.djkg.bean.User;

/**
 * SharedPreferences 存取：file 为文件名（user、area、lastName、slideTime、systemtime），key 为键
 */
public class SharedPreferencesManager {

    private static SharedPreferencesManager mInstance;

    private SharedPreferencesManager() {
    }

    public static synchronized SharedPreferencesManager getInstance() {
        if (mInstance == null) {
            mInstance = new SharedPreferencesManager();
        }
        return mInstance;
    }

    /**
     * MODE_PRIVATE keeps the file readable only by this app.
     */
    private SharedPreferences sp(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    /**
     * 没有值时返回 ""
     */
    public String getData(Context context, String file, String key) {
        return sp(context, file).getString(key, "");
    }

    public void putData(Context context, String file, String key, String value) {
        sp(context, file).edit().putString(key, value).apply();
    }

    public int getIntData(Context context, String file, String key) {
        return sp(context, file).getInt(key, 0);
    }

    public void putIntData(Context context, String file, String key, int value) {
        sp(context, file).edit().putInt(key, value).apply();
    }

    /**
     * Returns 0 for a missing key, so a stored 0 and no value look the same; getIntData behaves
     * likewise.
     */
    public long getLongData(Context context, String file, String key) {
        return sp(context, file).getLong(key, 0);
    }

    public void putLongData(Context context, String file, String key, long value) {
        sp(context, file).edit().putLong(key, value).apply();
    }

    /**
     * 清空文件，如退出登录时清空 user
     */
    public void out(Context context, String file) {
        sp(context, file).edit().clear().apply();
    }

    /**
     * 保存登录用户信息
     */
    public void savaUser(Context context, User user) {
        // A null phone is stored as "", and a number shorter than 11 characters is kept unmasked.
        String phone = user.fphone == null ? "" : user.fphone;
        // 手机号中间四位隐藏：138****1234
        String phoneEpt = phone.length() < 11 ? phone
                : phone.substring(0, 3) + "****" + phone.substring(7, 11);
        // All fields go through one editor and are applied together; a null string field removes
        // its key, so getData later reads it as "".
        sp(context, "user").edit()
                .putString("userId", user.fid)
                .putString("phone", phone)
                .putString("phoneEpt", phoneEpt)
                .putString("keyarea", user.fkeyarea)
                .putString("parentId", user.fparentId)
                .putString("userName", user.fname)
                .putString("fcustName", user.fcustName)
                .putString("isPay", user.fpayPassword)
                .putInt("foldAccount", user.foldAccount)
                .putInt("certification", user.fcertification)
                .apply();
    }

    /**
     * 记住上次登录的用户名
     */
    public void saveLoginName(Context context, String name) {
        // Kept in its own "lastName" file, so clearing "user" on log-out does not forget the name.
        putData(context, "lastName", "name", name);
    }
}
