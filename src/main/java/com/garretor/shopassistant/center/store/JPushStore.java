/*
 * Thin wrapper over a private preferences file named push_message; one editor is created in the
 * constructor and reused for every put.
 */
package com.garretor.shopassistant.center.store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 最近一条推送（url、js_url、msg、title）；put 之后 commit 才保存
 */
public class JPushStore {
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    public JPushStore(Context context) {
        sp = context.getSharedPreferences("push_message", Context.MODE_PRIVATE);
        editor = sp.edit();
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void putString(String key, String value) {
        editor.putString(key, value);
    }

    /**
     * Writes synchronously and returns whether it succeeded; values that are put but not yet
     * committed are not visible through getString.
     */
    public boolean commit() {
        return editor.commit();
    }
}
