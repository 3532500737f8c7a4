/*
 * Lazily created singleton that receives JPush tag, alias and mobile-number operation results and
 * turns each one into a log line. It keeps no state.
 */
package com.garretor.shopassistant.center.receiver;

import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.JPushMessage;

/**
 * 极光标签、别名、手机号设置结果（只记日志）
 */
public class TagAliasOperatorHelper {
    private static final String TAG = "JPush2";
    private static TagAliasOperatorHelper mInstance;

    private TagAliasOperatorHelper() {
    }

    /**
     * Creates the instance on the first call and returns the same one on later calls.
     */
    public static TagAliasOperatorHelper getInstance() {
        if (mInstance == null) {
            mInstance = new TagAliasOperatorHelper();
        }
        return mInstance;
    }

    /**
     * The four callbacks differ only in the label they pass to log.
     */
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        log("tags", jPushMessage);
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        log("check tag", jPushMessage);
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        log("alias", jPushMessage);
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        log("mobile number", jPushMessage);
    }

    /**
     * An errorCode of 0 means success and logs the sequence, alias and tags at info level; any
     * other code logs the sequence and the code as an error.
     */
    private void log(String what, JPushMessage jPushMessage) {
        if (jPushMessage.getErrorCode() == 0) {
            Log.i(TAG, what + " success, sequence=" + jPushMessage.getSequence() + ", alias="
                    + jPushMessage.getAlias() + ", tags=" + jPushMessage.getTags());
        } else {
            Log.e(TAG, what + " failed, sequence=" + jPushMessage.getSequence() + ", errorCode="
                    + jPushMessage.getErrorCode());
        }
    }
}
