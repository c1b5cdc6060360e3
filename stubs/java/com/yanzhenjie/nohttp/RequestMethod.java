/*
 * Stand-in for NoHttp's RequestMethod (library served by no registry): the HTTP methods used.
 */
package com.yanzhenjie.nohttp;

public enum RequestMethod {
    POST
}
