/*
 * Image helpers: one shrinks a picture file by power-of-two sampling and rewrites it as JPEG, the
 * other writes a bitmap into the shared image store through a ContentResolver and returns its
 * content uri as a string. Both use the same JPEG quality.
 */
package com.garretor.shopassistant.center.daemonprocess;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileUtils {
    private static final int MAX_SIZE = 1280;// 压缩后最长边
    /**
     * JPEG quality from 0 to 100, used by both methods.
     */
    private static final int QUALITY = 80;

    /**
     * 把图片缩小到最长边不超过 1280 并存为 JPEG；读不了图时返回原文件
     */
    public static File compressFile(String oldPath, String newPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only width and height, not pixels, so the sample size is chosen
        // before any bitmap memory is allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(oldPath, options);
        int sample = 1;
        // Doubles sample until the longest side divided by it is at most 1280. For example, 5000
        // px gives 5000, 2500, 1250, so sample ends at 4. If the bounds read failed, both sides
        // are -1 and sample stays 1.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(oldPath, options);
        // For an unreadable or missing source the original path comes back, so the result alone
        // does not show whether compression happened.
        if (bitmap == null) {
            return new File(oldPath);
        }
        File newFile = new File(newPath);
        // Creates any missing parent folders; a bare file name has no parent.
        if (newFile.getParentFile() != null) {
            newFile.getParentFile().mkdirs();
        }
        try {
            OutputStream os = new FileOutputStream(newFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, os);
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
            // On a write error the original path is returned instead of newFile.
            return new File(oldPath);
        } finally {
            // Runs on both the success and error paths and frees the pixels.
            bitmap.recycle();
        }
        return newFile;
    }

    /**
     * 保存到系统相册，返回图片的 uri；失败抛出异常
     */
    public static String insertImage(ContentResolver cr, Bitmap source, String title,
                                     String description, String displayName) throws IOException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, displayName);
        values.put(MediaStore.Images.Media.DESCRIPTION, description);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // DATE_ADDED is in seconds, while DATE_TAKEN below is in milliseconds.
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        Uri uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // A null uri means the store refused the row.
        if (uri == null) {
            throw new IOException("insert image failed");
        }
        OutputStream os = cr.openOutputStream(uri);
        if (os == null) {
            // Removes the row just inserted so that no empty entry is left behind.
            cr.delete(uri, null, null);
            throw new IOException("open image failed");
        }
        try {
            source.compress(Bitmap.CompressFormat.JPEG, QUALITY, os);
        } finally {
            // The stream is closed even if compress throws, and an IOException from close goes to
            // the caller.
            os.close();
        }
        return uri.toString();
    }
}
