// Stand-in for DCloud's uni-MP SDK entry point: releases a mini app's .wgt package (a zip) into an
// app-private run folder, opens a released app in the stand-in host screen DCUniMPActivity, and keeps
// the capsule menu callback.
package io.dcloud.feature.sdk;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import io.dcloud.common.DHInterface.ICallBack;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DCUniMPSDK {
    private static final int RELEASE_OK = 1;
    private static final int RELEASE_NO_FILE = -1;
    private static final int RELEASE_BAD_PACKAGE = -2;

    public interface IMenuButtonClickCallBack {
        void onClick(String appid, String id);
    }

    private static final DCUniMPSDK instance = new DCUniMPSDK();

    IMenuButtonClickCallBack menuButtonClickCallBack;

    public static DCUniMPSDK getInstance() {
        return instance;
    }

    static File runDir(Context context, String appid) {
        return new File(context.getDir("unimp", Context.MODE_PRIVATE), appid);
    }

    // The callback runs on the main looper: code 1 with the run folder's path, else a failure code and the reason.
    public void releaseWgtToRunPathFromePath(String appid, String wgtPath, final ICallBack callBack) {
        File wgt = new File(wgtPath);
        // No initialize call is needed before this or startApp, unlike the real SDK, which must be
        // initialized first.
        File dir = runDir(ActivityThread.currentApplication(), appid);
        int code;
        Object data;
        if (!wgt.isFile()) {
            code = RELEASE_NO_FILE;
            data = "no package at " + wgtPath;
        } else {
            try {
                code = unzip(wgt, dir) > 0 ? RELEASE_OK : RELEASE_BAD_PACKAGE;
                data = code == RELEASE_OK ? dir.getPath() : "no files in " + wgtPath;
            } catch (IOException e) {
                code = RELEASE_BAD_PACKAGE;
                data = e.toString();
            }
        }
        final int c = code;
        final Object d = data;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onCallBack(c, d);
            }
        });
    }

    private static int unzip(File wgt, File dir) throws IOException {
        int count = 0;
        String root = dir.getCanonicalPath() + File.separator;
        byte[] buf = new byte[8192];
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(wgt))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                File file = new File(dir, entry.getName());
                if (entry.isDirectory() || !file.getCanonicalPath().startsWith(root)) {
                    continue;
                }
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                }
                count++;
            }
        }
        return count;
    }

    public void startApp(Context context, String appid, JSONObject arguments) throws Exception {
        startApp(context, appid, null, null, arguments);
    }

    // Opens a released app at redirectPath (null: its home page); no splash is shown.
    public void startApp(Context context, String appid, Class<?> splashClass, String redirectPath, JSONObject arguments) throws Exception {
        // splashClass is never read, though the real SDK shows that class as the splash view while
        // the mini app loads.
        if (!runDir(context, appid).isDirectory()) {
            throw new Exception("mini app " + appid + " is not released");
        }
        Intent intent = new Intent(context, DCUniMPActivity.class);
        intent.putExtra("appid", appid);
        intent.putExtra("path", redirectPath);
        intent.putExtra("arguments", arguments == null ? null : arguments.toString());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void setDefMenuButtonClickCallBack(IMenuButtonClickCallBack callBack) {
        menuButtonClickCallBack = callBack;
    }

    public void closeCurrentApp() {
        if (DCUniMPActivity.current != null) {
            DCUniMPActivity.current.finish();
        }
    }
}
