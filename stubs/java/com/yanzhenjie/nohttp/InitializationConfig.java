/*
 * Stand-in for NoHttp's InitializationConfig (library served by no registry): the global
 * timeouts, retry count and network layer.
 */
package com.yanzhenjie.nohttp;

import android.content.Context;

public class InitializationConfig {

    private final int connectionTimeout;
    private final int readTimeout;
    private final int retry;
    private final OkHttpNetworkExecutor networkExecutor;

    private InitializationConfig(Builder builder) {
        connectionTimeout = builder.connectionTimeout;
        readTimeout = builder.readTimeout;
        retry = builder.retry;
        networkExecutor = builder.networkExecutor;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public int getRetry() {
        return retry;
    }

    public OkHttpNetworkExecutor getNetworkExecutor() {
        return networkExecutor;
    }

    public static class Builder {
        private int connectionTimeout = 10 * 1000;
        private int readTimeout = 10 * 1000;
        private int retry;
        private OkHttpNetworkExecutor networkExecutor = new OkHttpNetworkExecutor();

        private Builder() {
        }

        /** In milliseconds. */
        public Builder connectionTimeout(int timeout) {
            connectionTimeout = timeout;
            return this;
        }

        /** In milliseconds. */
        public Builder readTimeout(int timeout) {
            readTimeout = timeout;
            return this;
        }

        public Builder networkExecutor(OkHttpNetworkExecutor executor) {
            networkExecutor = executor;
            return this;
        }

        /** How often a request that could not reach the server is tried again. */
        public Builder retry(int count) {
            retry = count;
            return this;
        }

        public InitializationConfig build() {
            return new InitializationConfig(this);
        }
    }
}
