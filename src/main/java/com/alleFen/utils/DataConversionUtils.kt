/*
 * Copies any Map into a new HashMap keyed by each key's toString; for example, the key 7 becomes
 * "7".
 */
package com.alleFen.utils

object DataConversionUtils {
    /**
     * Gson 把未定类型的 JSON 对象解析为 Map，这里转成 key → value；不是对象时为空
     */
    fun objectToMap(obj: Any?): Map<String, Any?> {
        val map = HashMap<String, Any?>()
        if (obj is Map<*, *>) {
            for ((key, value) in obj) {
                map[key.toString()] = value
            }
        }
        return map
    }
}
