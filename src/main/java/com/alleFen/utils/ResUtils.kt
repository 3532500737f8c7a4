/*
 * Maps a drawable name to its R.mipmap resource ID by reflection and falls back to the launcher
 * icon when no such field exists.
 */
package com.alleFen.utils

import android.util.Log
import com.garretor.shopassistant.center.R

class ResUtils {
    companion object {
        /**
         * 根据资源图片的名称获取到资源文件的ID
         */
        fun getResourceByReflect(imageName: String): Int {
            var drawableId: Int
            try {
                val field = R.mipmap::class.java.getField(imageName)
                // The mipmap fields are static, so getInt ignores its argument.
                drawableId = field.getInt(field.name)
            } catch (e: Exception) {
                drawableId = R.mipmap.ic_launcher
                Log.e("ERROR", "PICTURE NOT　FOUND！")
            }
            return drawableId
        }
    }
}
