/*
 * Same wrapper pattern over a private preferences file named update, with string and int puts but
 * only a string getter.
 */
package com.garretor.shopassistant.center.store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 新版本信息；put 之后 commit 才保存
 */
public class UpdateStore {
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    public UpdateStore(Context context) {
        sp = context.getSharedPreferences("update", Context.MODE_PRIVATE);
        editor = sp.edit();
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void putString(String key, String value) {
        editor.putString(key, value);
    }

    public void putInt(String key, int value) {
        editor.putInt(key, value);
    }

    /**
     * Synchronous write that returns success; putInt values, like strings, stay pending until this
     * runs.
     */
    public boolean commit() {
        return editor.commit();
    }
}
