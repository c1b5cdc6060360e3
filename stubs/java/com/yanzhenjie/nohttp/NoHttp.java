/*
 * Stand-in for the NoHttp library (com.yanzhenjie.nohttp, served by no registry): it keeps the
 * global settings and runs a request synchronously through okhttp3, a POST's parameters as a
 * multipart form whose files report their upload progress.
 */
package com.yanzhenjie.nohttp;

import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.io.IOException;
import java.util.Map;

import okhttp3.MultipartBody;

public class NoHttp {

    private static InitializationConfig config;

    /** Called once at the application's start; every request uses these settings. */
    public static void initialize(InitializationConfig initializationConfig) {
        config = initializationConfig;
    }

    public static Request<String> createStringRequest(String url, RequestMethod method) {
        return new Request<>(url, method);
    }

    /** Runs the request on the calling thread; a failure is in the response's exception. */
    @SuppressWarnings("unchecked")
    public static <T> Response<T> startRequestSync(Request<T> request) {
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, BasicBinary> param : request.getParams().entrySet()) {
            form.addFormDataPart(param.getKey(), param.getValue().getFileName(), param.getValue());
        }
        okhttp3.Request httpRequest = new okhttp3.Request.Builder().url(request.url())
                .method(request.getRequestMethod().name(), form.build()).build();
        Logger.d(request.getRequestMethod() + " " + request.url());
        for (int attempt = 0; ; attempt++) {
            try (okhttp3.Response response = config.getNetworkExecutor().client(config).newCall(httpRequest).execute()) {
                String body = response.body().string();
                Logger.d(response.code() + " " + request.url());
                if (!response.isSuccessful()) {
                    return new Response<>(null, new IOException("HTTP " + response.code() + ": " + body));
                }
                return new Response<>((T) body, null);
            } catch (IOException e) {
                if (attempt >= config.getRetry()) {
                    Logger.d(e.toString());
                    return new Response<>(null, e);
                }
            }
        }
    }
}
