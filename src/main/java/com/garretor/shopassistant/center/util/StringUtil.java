/*
 * Null-or-empty check. A string of spaces counts as not empty.
 */
package com.garretor.shopassistant.center.util;

public class StringUtil {
    /**
     * null 或 "" 为空
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
