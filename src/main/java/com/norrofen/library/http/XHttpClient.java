/*
 * Builds one OkHttpClient on first request and hands that same client to every later caller, with
 * write, connect and read timeouts all set to XInit.TIME_OUT seconds.
 */
package com.norrofen.library.http;

import com.norrofen.library.app.XInit;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class XHttpClient {

    private static OkHttpClient instance;

    private XHttpClient() {

    }

    public static OkHttpClient getInstance() {
        // The first null check avoids taking the lock once the client exists; the second check,
        // under the lock, stops two threads that both saw null from each building a client.
        if (instance == null) {
            synchronized (XHttpClient.class) {
                if (instance == null) {
                    instance = new OkHttpClient.Builder()
                            .writeTimeout(XInit.TIME_OUT, TimeUnit.SECONDS)
                            .connectTimeout(XInit.TIME_OUT, TimeUnit.SECONDS)
                            .readTimeout(XInit.TIME_OUT, TimeUnit.SECONDS)
                            .build();
                }
            }
        }
        return instance;
    }

}
