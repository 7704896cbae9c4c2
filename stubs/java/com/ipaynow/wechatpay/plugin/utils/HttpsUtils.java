/*
 * Stand-in for the WeChat-pay plugin's HTTP post (billing SDK, not served): posts the form text
 * and returns the answer, or the plugin's failure text when the server can't be reached.
 */
package com.ipaynow.wechatpay.plugin.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpsUtils {

    public static final String FAILED = "\u4E2D\u5C0F\u5F00\u53D1\u8005HTTPS\u670D\u52A1\u901A\u8BAF\u5931\u8D25";

    public static String post(String url, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(10000);
            c.setReadTimeout(10000);
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = c.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            InputStream in = c.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
            in.close();
            return bytes.toString("UTF-8");
        } catch (Exception e) {
            return FAILED;
        }
    }
}
