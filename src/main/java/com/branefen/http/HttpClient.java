/*
 * Wraps one shared OkHttpClient with 15-second connect and read timeouts. The HttpCallback forms
 * build a GET with query params or a form POST, run it on OkHttp's threads and pass the outcome to
 * deliver. deliver posts it to the main looper, so callers get code and content on the main
 * thread, even for a bad URL. The Callback form of httpGet skips that step and answers on OkHttp's
 * thread, and the String form of httpPost blocks its caller until the body arrives.
 */
package com.branefen.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The SDK's one HTTP client, over OkHttp.
 */
public class HttpClient {

    /**
     * Connect and read timeout, in milliseconds.
     */
    public static final int NET_TIMEOUT = 15000;

    private static HttpClient client;

    /**
     * One client serves every call, so connections and dispatcher threads are shared.
     */
    private final OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .connectTimeout(NET_TIMEOUT, TimeUnit.MILLISECONDS)
            .readTimeout(NET_TIMEOUT, TimeUnit.MILLISECONDS)
            .build();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized HttpClient defaultClient() {
        if (client == null) {
            client = new HttpClient();
        }
        return client;
    }

    /**
     * A plain GET whose answer reaches callback on OkHttp's thread.
     */
    public void httpGet(String url, Callback callback) {
        okHttpClient.newCall(new Request.Builder().url(url).build()).enqueue(callback);
    }

    public void httpGet(Context context, String url, HttpParams params, HttpCallback callback) {
        HttpUrl httpUrl = queryUrl(url, params);
        if (httpUrl == null) {
            // Even a bad URL is reported through deliver, so the callback never runs inside this
            // call.
            deliver(callback, -1, "bad url: " + url);
            return;
        }
        enqueue(new Request.Builder().url(httpUrl).build(), callback);
    }

    public void httpPost(String url, HttpParams params, HttpCallback callback) {
        Request request = postRequest(url, params);
        if (request == null) {
            deliver(callback, -1, "bad url: " + url);
            return;
        }
        enqueue(request, callback);
    }

    /**
     * Posts and waits for the answer, so it must not run on the main thread. Returns the body, or
     * "" when the request failed.
     */
    public String httpPost(String url, HttpParams params) {
        Request request = postRequest(url, params);
        if (request == null) {
            return "";
        }
        try (Response response = okHttpClient.newCall(request).execute()) {
            // Any status returns its body, including an error page; "" comes only from a bad URL
            // or an IOException.
            return response.body().string();
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Saves the answer as dir/fileName; content is then the file's path.
     */
    public void downLoadFile(String url, HttpParams params, final String dir, final String fileName, final HttpCallback callback) {
        HttpUrl httpUrl = queryUrl(url, params);
        if (httpUrl == null) {
            deliver(callback, -1, "bad url: " + url);
            return;
        }
        okHttpClient.newCall(new Request.Builder().url(httpUrl).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, -1, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // On a non-2xx status no file is written, and content is the reason phrase.
                    if (!response.isSuccessful()) {
                        deliver(callback, response.code(), response.message());
                        return;
                    }
                    File file = new File(dir, fileName);
                    file.getParentFile().mkdirs();
                    // Copies in 4 KB chunks, so the body is never held whole in memory;
                    // FileOutputStream replaces any file of the same name.
                    try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[4096];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                    }
                    deliver(callback, 0, file.getAbsolutePath());
                } catch (IOException e) {
                    deliver(callback, -1, String.valueOf(e.getMessage()));
                } finally {
                    // Closing releases the connection on every path, including the early return
                    // above.
                    response.close();
                }
            }
        });
    }

    private HttpUrl queryUrl(String url, HttpParams params) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null || params == null) {
            return httpUrl;
        }
        HttpUrl.Builder builder = httpUrl.newBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build();
    }

    private Request postRequest(String url, HttpParams params) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            return null;
        }
        FormBody.Builder body = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // A null value is sent as an empty field.
                body.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        return new Request.Builder().url(httpUrl).post(body.build()).build();
    }

    private void enqueue(Request request, final HttpCallback callback) {
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, -1, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String body = response.body().string();
                    // A non-2xx answer passes its status code and still hands over the error body
                    // as content.
                    deliver(callback, response.isSuccessful() ? 0 : response.code(), body);
                } finally {
                    response.close();
                }
            }
        });
    }

    private void deliver(final HttpCallback callback, final int code, final String content) {
        // The callback runs only when the main looper reaches this message, after the main
        // thread's current work.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(code, content);
            }
        });
    }
}
