// Stand-in for blankj utilcode's LogUtils: logs its contents, one per line, under the caller's class name.
package com.blankj.utilcode.util;

import android.util.Log;

public final class LogUtils {

    public static void e(Object... contents) {
        log(Log.ERROR, contents);
    }

    public static void i(Object... contents) {
        log(Log.INFO, contents);
    }

    private static void log(int priority, Object... contents) {
        String caller = new Throwable().getStackTrace()[2].getClassName();
        StringBuilder sb = new StringBuilder();
        for (Object content : contents) {
            if (sb.length() > 0) sb.append('\n');
            sb.append(content);
        }
        Log.println(priority, caller.substring(caller.lastIndexOf('.') + 1), sb.toString());
    }
}
