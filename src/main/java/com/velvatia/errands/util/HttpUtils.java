/*
 * Fetches a URL with a blocking HTTP GET and returns the body as a String, using 3-second connect
 * and read timeouts. The two public methods differ only in what they return when no body is read.
 * getJsonContent gives an empty string for a non-200 status and null on an exception, while
 * getJsonContent2 gives null in both cases. Both read the body through changeInputStream and
 * disconnect in finally.
 */
package com.velvatia.errands.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

    public static String getJsonContent(String address) {
        Log.e("address", address);
        // 初始化一个URL对象
        String result = "";
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(address);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoInput(true);
            urlConnection.setConnectTimeout(3000);
            urlConnection.setReadTimeout(3000);
            // 设置请求的方式
            urlConnection.setRequestMethod("GET");
            int code = urlConnection.getResponseCode();
            System.out.println("CODE = " + code);
            if (code == HttpURLConnection.HTTP_OK) {
                result = changeInputStream(urlConnection.getInputStream());
            }
        } catch (Exception e) {
            // This covers a malformed address, a timeout and read errors alike. The finally block
            // still disconnects before the null is returned.
            return null;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        Log.e("result", String.valueOf(result));
        return result;
    }

    public static String getJsonContent2(String address) {
        Log.e("address", address);
        // 初始化一个URL对象
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(address);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoInput(true);
            urlConnection.setConnectTimeout(3000);
            urlConnection.setReadTimeout(3000);
            // 设置请求的方式
            urlConnection.setRequestMethod("GET");
            int code = urlConnection.getResponseCode();
            System.out.println("CODE = " + code);
            // Any other status, for example 404, falls through to the null at the end.
            if (code == HttpURLConnection.HTTP_OK) {
                return changeInputStream(urlConnection.getInputStream());
            }
        } catch (Exception e) {
            return null;

        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return null;
    }

    /**
     * Reads the whole stream into memory in 1024-byte chunks. The bytes are decoded with the
     * platform default charset; the callers' disconnect closes the stream.
     */
    private static String changeInputStream(InputStream inputStream) {
        ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        int len = 0;
        String result = null;
        try {
            // read returns how many bytes it filled, up to 1024, so only that many are copied. A
            // return of -1 ends the loop.
            while ((len = inputStream.read(data)) != -1) {
                arrayOutputStream.write(data, 0, len);
            }
            result = new String(arrayOutputStream.toByteArray());
        } catch (IOException e) {
            return null;
        }

        return result;
    }

}
