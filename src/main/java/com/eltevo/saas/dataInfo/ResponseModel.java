/*
 * Reply envelope for the web page. code is a boxed Integer, so it stays null on any reply that
 * never calls setCode, and data accepts any object.
 */
package com.eltevo.saas.dataInfo;

/**
 * 返回给网页的应答: 成功 {"flag":1,"data":...}, 失败 {"flag":0,"message":...,"code":...}
 */
public class ResponseModel {
    private int flag;
    private String message;
    private Integer code;
    private Object data;

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
