/*
 * Sends blocking HTTP requests through one shared OkHttp client with a 10 s connect timeout and a
 * 30 s read timeout. get and post build a request and pass it to execute, which rejects non-2xx
 * responses and returns the body as text. getBytes returns the raw body instead and turns every
 * failure into null.
 */
package com.privedor.util;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 网络请求工具：阻塞的get、表单post和下载，只在工作线程中调用
 */
public class OkHttpUtil {

    /**
     * One client is shared so that its connection pool is reused across calls.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    /**
     * get请求，返回响应内容；连接失败或非2xx的响应抛出IOException
     */
    public static String get(String url) throws IOException {
        Request request = new Request.Builder().url(url).build();
        return execute(request);
    }

    /**
     * post表单请求(application/x-www-form-urlencoded)，值为null的参数不发送
     */
    public static String post(String url, Map<String, String> params) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        // The map's iteration order decides the order of the fields in the body.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                form.add(entry.getKey(), entry.getValue());
            }
        }
        Request request = new Request.Builder().url(url).post(form.build()).build();
        return execute(request);
    }

    /**
     * 下载文件内容，失败时返回null
     */
    public static byte[] getBytes(String url) {
        Response response = null;
        try {
            response = client.newCall(new Request.Builder().url(url).build()).execute();
            if (!response.isSuccessful()) {
                return null;
            }
            // The whole body is read into memory, so a large download is held entirely in the
            // returned array.
            return response.body().bytes();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The response is closed on every path, including after its body has been read.
            if (response != null) {
                response.close();
            }
        }
    }

    private static String execute(Request request) throws IOException {
        Response response = client.newCall(request).execute();
        try {
            if (!response.isSuccessful()) {
                // The message carries the status code and the URL, for example "HTTP 404" followed
                // by the address.
                throw new IOException("HTTP " + response.code() + " " + request.url());
            }
            return response.body().string();
        } finally {
            // Closing in finally releases the response whether the body was read or the error was
            // thrown.
            response.close();
        }
    }
}
