/*
 * Stand-in for NoHttp's rest.Response (library served by no registry): the server's reply, or
 * the exception that stopped the request.
 */
package com.yanzhenjie.nohttp.rest;

public class Response<T> {

    private final T result;
    private final Exception exception;

    public Response(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isSucceed() {
        return exception == null;
    }

    public T get() {
        return result;
    }

    public Exception getException() {
        return exception;
    }
}
