/*
 * Launches a uni-app mini program through DCUniMPSDK: openUniApp first releases the app's .wgt
 * package from the files directory to the SDK run path, and only after the callback reports
 * success does it start the app, optionally at a given page, passing the caller's arguments
 * string. It also registers a default menu-button callback that closes the current app when the
 * reported page is "homePage".
 */
package com.alleFen.utils

import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import io.dcloud.common.DHInterface.ICallBack
import io.dcloud.common.DHInterface.SplashView
import io.dcloud.feature.sdk.DCUniMPSDK
import org.json.JSONObject

class MiniAppHelper {
    companion object{
        fun openUniApp(context: Context,appId:String,path:String,arguments:String){
            try {
                val packageName = context.packageName
                Log.i("MiniAppHelper", "packageName = $packageName")

                val filesDir = context.filesDir
                // The package is expected at filesDir/packageName/storestaff/wgt/appId.wgt; for
                // example, appId "abc" resolves to .../storestaff/wgt/abc.wgt under filesDir.
                val wgtPath =
                        filesDir.path + "/" + packageName + "/storestaff/wgt/" + appId + ".wgt"
                DCUniMPSDK.getInstance()
                        .releaseWgtToRunPathFromePath(appId, wgtPath,
                                ICallBack { status, data ->
                                    if (status == 1) {
                                        try {
                                            // The arguments are wrapped under the single key
                                            // "arguments", so the mini program receives them as
                                            // one string field.
                                            val json = JSONObject()
                                            json.put("arguments", arguments)
                                            // An empty path starts the app at its default entry;
                                            // otherwise the overload taking SplashView and the
                                            // path opens that page directly.
                                            if(TextUtils.isEmpty(path)){
                                                DCUniMPSDK.getInstance().startApp(context, appId, json)
                                            }else{
                                                DCUniMPSDK.getInstance().startApp(context, appId, SplashView::class.java, path, json)
                                            }

                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                    } else {
                                        // Any status other than 1 is treated as a failed release,
                                        // and the user sees a short toast instead of a launch.
                                        Toast.makeText(context, "资源释放失败", Toast.LENGTH_SHORT).show()
                                    }

                                    // The ICallBack lambda must return a value, and it returns
                                    // null in both branches.
                                    null
                                })
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }

            // This registration runs as soon as the release call returns, whatever the outcome of
            // that release.
            DCUniMPSDK.getInstance().setDefMenuButtonClickCallBack(
                    DCUniMPSDK.IMenuButtonClickCallBack { type, page ->
                        when (page) {
                            "homePage" -> {
                                // Only "homePage" is handled; a click reported for any other page
                                // does nothing.
                                DCUniMPSDK.getInstance().closeCurrentApp()
                            }
                        }
                    })

        }
    }
}
