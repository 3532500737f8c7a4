/*
 * Uploads one file as a multipart/form-data POST on a new background thread and reports to one
 * listener. The request is streamed with a precomputed fixed length in three parts: a text head
 * with the form fields and the file-part header, the file bytes, then the closing boundary. Every
 * callback is posted through one Handler on the main looper, so callbacks run on the UI thread in
 * the order posted. That order is initUpload (only when the file exists), then onUploadProcess
 * once per chunk, then exactly one onUploadDone.
 */
package com.garretor.shopassistant.center.util;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 文件上传（multipart/form-data），在子线程上传，回调在主线程
 */
public class UploadUtil {
    private static final int TIMEOUT = 10 * 1000;// 超时
    /**
     * Separates the parts. It must not occur in the file or field contents, and the Content-Type
     * header repeats it exactly.
     */
    private static final String BOUNDARY = "----UploadUtilBoundary7MA4YWxkTrZu0gW";
    private static final String LINE_END = "\r\n";
    private static UploadUtil uploadUtil;
    /**
     * Read on the main thread when each callback runs, so setting a new listener during an upload
     * sends it the remaining callbacks.
     */
    private OnUploadProcessListener onUploadProcessListener;
    private Handler handler = new Handler(Looper.getMainLooper());

    private UploadUtil() {
    }

    /**
     * Created lazily on first use and shared by all callers, so the listener is shared too.
     */
    public static UploadUtil getInstance() {
        if (uploadUtil == null) {
            uploadUtil = new UploadUtil();
        }
        return uploadUtil;
    }

    public void setOnUploadProcessListener(OnUploadProcessListener onUploadProcessListener) {
        this.onUploadProcessListener = onUploadProcessListener;
    }

    /**
     * @param filePath 文件路径
     * @param fileKey  表单中文件的字段名
     * @param url      上传地址
     * @param params   其余表单字段
     */
    public void uploadFile(final String filePath, final String fileKey, final String url,
                           final Map<String, String> params) {
        // Each call starts its own thread, so concurrent uploads all report to the same listener.
        new Thread(new Runnable() {
            @Override
            public void run() {
                toUploadFile(filePath, fileKey, url, params);
            }
        }).start();
    }

    private void toUploadFile(String filePath, String fileKey, String url, Map<String, String> params) {
        File file = filePath == null ? null : new File(filePath);
        // A null or missing path fails at once with code -1 and no initUpload call.
        if (file == null || !file.exists()) {
            sendDone(-1, "文件不存在");
            return;
        }
        HttpURLConnection con = null;
        try {
            StringBuilder sb = new StringBuilder();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    sb.append("--").append(BOUNDARY).append(LINE_END);
                    sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"").append(LINE_END);
                    sb.append(LINE_END);
                    // Each field becomes its own part, and a null value is sent as an empty
                    // string.
                    sb.append(entry.getValue() == null ? "" : entry.getValue()).append(LINE_END);
                }
            }
            sb.append("--").append(BOUNDARY).append(LINE_END);
            sb.append("Content-Disposition: form-data; name=\"").append(fileKey)
                    .append("\"; filename=\"").append(file.getName()).append("\"").append(LINE_END);
            sb.append("Content-Type: application/octet-stream").append(LINE_END);
            sb.append(LINE_END);
            byte[] head = sb.toString().getBytes("UTF-8");
            // The closing delimiter starts with CRLF, which ends the file data before
            // --BOUNDARY--.
            byte[] end = (LINE_END + "--" + BOUNDARY + "--" + LINE_END).getBytes("UTF-8");
            // Cast to int for the callbacks. The streaming length below uses the long value.
            final int fileSize = (int) file.length();

            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onUploadProcessListener != null) {
                        onUploadProcessListener.initUpload(fileSize);
                    }
                }
            });

            con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(TIMEOUT);
            con.setReadTimeout(TIMEOUT);
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            // The declared length is head plus file plus trailer. For example, a 200-byte head, a
            // 10,000-byte file and a 50-byte trailer declare 10,250. The file has to keep that
            // size while it is sent for the byte count to match.
            con.setFixedLengthStreamingMode(head.length + file.length() + end.length);
            OutputStream os = con.getOutputStream();
            os.write(head);
            InputStream is = new FileInputStream(file);
            byte[] buffer = new byte[4096];
            int len;
            int uploaded = 0;
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
                uploaded += len;
                // Copied into a final local so each posted Runnable reports the running total at
                // that moment, for example 4096, then 8192, up to the file size.
                final int size = uploaded;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (onUploadProcessListener != null) {
                            onUploadProcessListener.onUploadProcess(size);
                        }
                    }
                });
            }
            is.close();
            os.write(end);
            os.close();

            int code = con.getResponseCode();
            // Status 400 and above is read from the error stream, so the server's message still
            // reaches onUploadDone. If getErrorStream returns null, the message is empty.
            InputStream in = code < 400 ? con.getInputStream() : con.getErrorStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            if (in != null) {
                while ((len = in.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                }
                in.close();
            }
            sendDone(code, bos.toString("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            // Failures report -1, with the exception message prefixed by the upload-failed text.
            sendDone(-1, "上传失败：" + e.getMessage());
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }

    /**
     * The single exit for results. Posting through the same Handler keeps onUploadDone behind any
     * progress callbacks already queued.
     */
    private void sendDone(final int responseCode, final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onUploadProcessListener != null) {
                    onUploadProcessListener.onUploadDone(responseCode, message);
                }
            }
        });
    }

    public interface OnUploadProcessListener {
        /** 开始上传，fileSize 为文件大小 */
        void initUpload(int fileSize);

        /** 已上传的字节数 */
        void onUploadProcess(int uploadSize);

        /** 上传结束，responseCode 为 HTTP 状态码（失败为 -1），message 为响应内容 */
        void onUploadDone(int responseCode, String message);
    }
}
