package com.alleFen.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import java.io.File

class UrlUtils {
    companion object {
        /**
         * /packapp/storestaff/ 下的页面改用已解压的本地文件，本地没有时仍用网络地址
         */
        fun getCacheWebViewUrl(context: Context, url: String): String {
            val root = context.filesDir.toString() + "/com.garretor.shopassistant.center/storestaff/"
            val page = url.substring(url.indexOf("/packapp/storestaff/") + "/packapp/storestaff/".length)
            val file = File(root + page.split("?", "#")[0])
            if (file.isFile && ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return "file://$root$page"
            }
            return url
        }
    }
}
