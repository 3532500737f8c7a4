/*
 * Wraps the private SharedPreferences file "users". Reads go straight to the file. Writes are
 * staged in one shared Editor and are neither visible to the getters nor saved until commit runs.
 */
package com.garretor.shopassistant.center.store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 用户信息，与 SPUtils.getInstance("users") 同一个文件；put 之后 commit 才保存
 */
public class UserStore {
    private SharedPreferences sp;
    /**
     * Created once in the constructor, so every put call adds to the same pending batch. commit
     * writes that batch synchronously and returns whether it was saved.
     */
    private SharedPreferences.Editor editor;

    public UserStore(Context context) {
        sp = context.getSharedPreferences("users", Context.MODE_PRIVATE);
        editor = sp.edit();
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void putString(String key, String value) {
        editor.putString(key, value);
    }

    public int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        editor.putInt(key, value);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
    }

    public boolean commit() {
        return editor.commit();
    }
}
