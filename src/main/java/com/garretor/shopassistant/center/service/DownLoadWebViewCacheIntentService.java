/*
 * Downloads a web view cache package in the background and reports progress by broadcast. Intents
 * are handled one at a time on the IntentService worker thread. The target file is prepared
 * through FileUtil from the pack type and the URL's extension, and then downloadUpdateFile streams
 * the body into FileUtil.updateFileWebViewCache, sending a Strs.broadCast_DownLoadWebView
 * broadcast each time the percentage rises.
 */
package com.garretor.shopassistant.center.service;

import android.app.IntentService;
import android.content.Intent;

import com.garretor.shopassistant.center.util.FileUtil;
import com.garretor.shopassistant.center.util.Strs;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadWebViewCacheIntentService extends IntentService {
    private static final int TIMEOUT = 10 * 1000;// 超时
    private String app_url;
    private String app_name;

    public DownLoadWebViewCacheIntentService() {
        // 内部调用父类构造器 调用此方法设置子线程名
        super("UpdateIntentService");
    }

    // 执行具体下载任务的方法
    @Override
    protected void onHandleIntent(Intent intent) {
        app_name = intent.getStringExtra("name");
        app_url = intent.getStringExtra("loadUrl");
        String pack_type = intent.getStringExtra("pack_type");
        // The extension is everything after the last '.' in the URL, for example "zip" for
        // ".../pack.zip"; a URL with no dot yields the whole URL.
        FileUtil.createWebViewCacheFile(pack_type,app_url.substring(app_url.lastIndexOf(".")+1));

        try {
            // Failures are only printed; no broadcast signals them.
            downloadUpdateFile(app_url, FileUtil.updateFileWebViewCache.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public long downloadUpdateFile(String downloadUrl, String saveFile) throws Exception {
        int downloadCount = 0;
        int totalSize = 0;
        int updateTotalSize = 0;

        URL url = new URL(downloadUrl);
        HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
        httpConnection.setConnectTimeout(TIMEOUT);
        httpConnection.setReadTimeout(TIMEOUT);
        httpConnection.setRequestProperty("Accept-Encoding", "identity");
        updateTotalSize = httpConnection.getContentLength();
        InputStream is = httpConnection.getInputStream();
        OutputStream fos = new FileOutputStream(saveFile, false);
        byte buffer[] = new byte[1024];
        int readsize = 0;
        while ((readsize = is.read(buffer)) != -1) {
            fos.write(buffer, 0, readsize);
            totalSize += readsize;
            // 为了防止频繁的通知导致应用吃紧，百分比增加时才通知一次
            if ((downloadCount == 0) || totalSize * 100 / updateTotalSize - 1 >= downloadCount) {
                // Example with a 10000-byte file read in 1024-byte chunks: the first read always
                // reports and sets downloadCount to 10, and each later report needs a percentage
                // of at least downloadCount + 1, so reports at 20 and 30 follow. Taking the max
                // keeps downloadCount equal to the last reported percentage.
                downloadCount = Math.max(downloadCount + 1, totalSize * 100 / updateTotalSize);
                Intent intent = new Intent(Strs.broadCast_DownLoadWebView);
                intent.putExtra("data", downloadCount);
                // "downloadCount" carries the bytes read so far, while "data" carries the
                // percentage.
                intent.putExtra("downloadCount", totalSize);
                intent.putExtra("totalSize", updateTotalSize);
                sendBroadcast(intent);
            }
        }
        if (httpConnection != null) {
            httpConnection.disconnect();
        }
        is.close();
        fos.close();
        return totalSize;
    }



}
