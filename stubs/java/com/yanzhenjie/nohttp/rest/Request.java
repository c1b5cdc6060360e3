/*
 * Stand-in for NoHttp's rest.Request (library served by no registry): the URL, the method and
 * the file parameters of a request.
 */
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.BasicBinary;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.LinkedHashMap;
import java.util.Map;

public class Request<T> {

    private final String url;
    private final RequestMethod method;
    private final Map<String, BasicBinary> params = new LinkedHashMap<>();

    public Request(String url, RequestMethod method) {
        this.url = url;
        this.method = method;
    }

    public String url() {
        return url;
    }

    public RequestMethod getRequestMethod() {
        return method;
    }

    public void add(String key, BasicBinary binary) {
        params.put(key, binary);
    }

    public Map<String, BasicBinary> getParams() {
        return params;
    }
}
