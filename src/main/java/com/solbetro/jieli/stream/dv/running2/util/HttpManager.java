package com.solbetro.jieli.stream.dv.running2.util;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class HttpManager {
    private static final OkHttpClient client = new OkHttpClient();

    /** Asynchronous GET; the callback runs on an OkHttp thread. */
    public static void downloadFile(String url, Callback callback) {
        client.newCall(new Request.Builder().url(url).get().build()).enqueue(callback);
    }
}
