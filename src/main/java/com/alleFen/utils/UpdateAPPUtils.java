/*
 * Handles one download-progress intent by updating the dialog's progress bar. Once progress
 * reaches 100, it launches the system installer for the APK stored at FileUtil.appFileName. Each
 * call reads the progress extras afresh, and installation starts only when the file exists.
 */
package com.alleFen.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.alleFen.view.InteractiveDialog;
import com.garretor.shopassistant.center.util.FileUtil;

import java.io.File;

public class UpdateAPPUtils {
    /**
     * 更新app
     */
    public static void updateAPP(Intent intent, Context context, InteractiveDialog downloadDialog) {
        int progress = intent.getIntExtra("data", 0);
        int downloadCount = intent.getIntExtra("downloadCount", 0);
        int totalSize = intent.getIntExtra("totalSize", 0);
        if (downloadDialog != null) {
            // Byte counts become kilobytes by integer division, so 1,500,000 bytes shows as 1464
            // KB.
            downloadDialog.setProgressBar(progress, (downloadCount / 1024), (totalSize / 1024));
        }
        if (progress == 100) {
            String apkPath = FileUtil.appFileName;
            File apkFile = new File(apkPath);
            apkFile.setReadable(true, false);
            if (!apkFile.exists()) return;
            final Intent installIntent = new Intent(Intent.ACTION_VIEW);
            Log.e("##############", "SDK_INT==" + Build.VERSION.SDK_INT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri apkUri = FileProvider.getUriForFile(context, "com.pigcms.sendman.provider", apkFile);
                Log.e("##############", "apkUri==" + apkUri);
                installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");

            } else {
                installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                installIntent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");

            }
            // FLAG_ACTIVITY_NEW_TASK, set on both branches, lets the installer start from a
            // non-Activity context.
            context.startActivity(installIntent);
        }
    }
}
