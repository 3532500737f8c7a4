/*
 * Tracks download targets in static fields. createFile and createFileMp3 point updateFile at a
 * path on external storage. createWebViewCacheFile records the pack type and a zip file path under
 * the app's files directory. Unzip relies on that earlier call: it extracts updateFileWebViewCache
 * into a folder named after the stored pack type, then broadcasts completion whether or not
 * extraction worked. The copy and read helpers log IOExceptions instead of throwing them.
 */
package com.garretor.shopassistant.center.util;

import android.content.Intent;
import android.os.Environment;

import com.garretor.shopassistant.center.DYApp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 下载文件的存放位置及解压、拷贝、读取
 */
public class FileUtil {
    /** 下载的安装包路径 */
    public static String appFileName;
    /** 正在下载的文件：安装包或语音 */
    public static File updateFile;
    /** 网页缓存包：<应用私有目录>/com.garretor.shopassistant.center/file.zip */
    public static File updateFileWebViewCache;
    /**
     * Remembered between createWebViewCacheFile and Unzip to choose the extraction folder.
     */
    private static String packType;

    private static String getAppDir() {
        // The base folder for the cache zip and the folders extracted from it.
        return DYApp.applicationContext.getFilesDir() + "/" + Strs.packageName;
    }

    /**
     * 安装包：<sd>/<name>/<name>.apk
     */
    public static void createFile(String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // For example, name "shop" gives <sd>/shop/shop.apk, and appFileName keeps the same path
        // as a string.
        updateFile = new File(dir, name + ".apk");
        appFileName = updateFile.getPath();
    }

    public static boolean isExitFileMp3(String label) {
        // Checks the same <sd>/update/<label>.mp3 path that createFileMp3 builds.
        return new File(Environment.getExternalStorageDirectory() + "/update/" + label + ".mp3").exists();
    }

    /**
     * 语音：<sd>/update/<label>.mp3
     */
    public static void createFileMp3(String label) {
        File dir = new File(Environment.getExternalStorageDirectory(), "update");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        updateFile = new File(dir, label + ".mp3");
    }

    /**
     * 网页缓存包，下载完由 Unzip 解压到 <应用私有目录>/com.garretor.shopassistant.center/<pack_type>/
     */
    public static void createWebViewCacheFile(String pack_type, String ext) {
        packType = pack_type;
        File dir = new File(getAppDir());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // ext is used as given, so "zip" gives file.zip.
        updateFileWebViewCache = new File(dir, "file." + ext);
    }

    /**
     * 解压网页缓存包，结束后发 broadCast_UnFinish（解压失败也发，页面继续用原有文件）
     */
    public static void Unzip() {
        try {
            unZipFile(updateFileWebViewCache.getPath(), getAppDir() + "/" + packType);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Sent after the try block, so listeners are notified even when extraction threw an
        // IOException.
        DYApp.applicationContext.sendBroadcast(new Intent(Strs.broadCast_UnFinish));
    }

    public static void unZipFile(String zipFile, String folderPath) throws IOException {
        File folder = new File(folderPath);
        folder.mkdirs();
        // The trailing separator makes a sibling folder such as folder2 fail the prefix check for
        // folder.
        String base = folder.getCanonicalPath() + File.separator;
        ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
        try {
            ZipEntry entry;
            byte[] buffer = new byte[4096];
            while ((entry = zis.getNextEntry()) != null) {
                File file = new File(folder, entry.getName());
                // An entry whose canonical path leaves the target folder, such as "../x", stops
                // extraction with an IOException. Files already written stay in place.
                if (!file.getCanonicalPath().startsWith(base)) {
                    throw new IOException("bad zip entry: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parent folders are created because an entry can arrive without a directory entry
                // before it.
                file.getParentFile().mkdirs();
                OutputStream os = new FileOutputStream(file);
                int len;
                while ((len = zis.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                }
                os.close();
            }
        } finally {
            zis.close();
        }
    }

    public static void copyFile(String oldPath, String newPath) {
        try {
            File oldFile = new File(oldPath);
            if (!oldFile.exists()) {
                // A missing source is ignored. If newPath already exists, it is overwritten.
                return;
            }
            InputStream is = new FileInputStream(oldFile);
            OutputStream os = new FileOutputStream(newPath);
            byte[] buffer = new byte[4096];
            int len;
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            is.close();
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取文本文件，读不到返回 ""
     */
    public static String ReadTxtFile(String path) {
        StringBuilder sb = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are joined with \n and no trailing newline, so \r\n endings come back as
                // \n. On a read error, the lines read so far are returned.
                if (sb.length() > 0) {
                    sb.append("\n");
                }
                sb.append(line);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}
