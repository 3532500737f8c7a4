/*
 * Sends a blocking form-encoded POST with HttpURLConnection and returns the response body decoded
 * as UTF-8. Any exception or non-200 status returns null, and the connection is disconnected in
 * finally.
 */
package com.garretor.shopassistant.center.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 网络请求
 */
public class NetUtil {
    /**
     * Used for both the connect timeout and the read timeout.
     */
    private static final int TIMEOUT = 10 * 1000;// 超时

    /**
     * 表单 POST，返回响应内容；失败返回 null
     */
    public String executePost(String url, Map<String, String> params) {
        HttpURLConnection con = null;
        try {
            StringBuilder sb = new StringBuilder();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Pairs are URL-encoded and joined with "&" in map iteration order. For
                    // example, a = "x y" and b = null give a=x+y&b=.
                    if (sb.length() > 0) {
                        sb.append("&");
                    }
                    String value = entry.getValue() == null ? "" : entry.getValue();
                    sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=")
                            .append(URLEncoder.encode(value, "UTF-8"));
                }
            }
            // The body is built before connecting, so its exact UTF-8 byte count, not its
            // character count, can fix the streaming length.
            byte[] body = sb.toString().getBytes("UTF-8");
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(TIMEOUT);
            con.setReadTimeout(TIMEOUT);
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            con.setFixedLengthStreamingMode(body.length);
            OutputStream os = con.getOutputStream();
            os.write(body);
            os.close();
            // Any status other than 200, including 201 or 204, returns null without reading the
            // body.
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream is = con.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            is.close();
            return bos.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }
}
