/*
 * Stand-in for NoHttp's OkHttpNetworkExecutor (library served by no registry): the okhttp3
 * client that carries NoHttp's requests, built once with the global timeouts.
 */
package com.yanzhenjie.nohttp;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class OkHttpNetworkExecutor {

    private OkHttpClient client;

    synchronized OkHttpClient client(InitializationConfig config) {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(config.getConnectionTimeout(), TimeUnit.MILLISECONDS)
                    .readTimeout(config.getReadTimeout(), TimeUnit.MILLISECONDS)
                    .writeTimeout(config.getReadTimeout(), TimeUnit.MILLISECONDS)
                    .build();
        }
        return client;
    }
}
