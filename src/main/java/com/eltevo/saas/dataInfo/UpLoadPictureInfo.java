/*
 * Progress and outcome of an upload reported to the page: status code, message, percentage, a
 * numeric state and the server's response body.
 */
package com.eltevo.saas.dataInfo;

/**
 * 上传进度及结果，返回给页面
 */
public class UpLoadPictureInfo {
    private String code;//0开始 1上传中 2成功 3失败
    private String message;
    private double progressPercentage;
    /**
     * state is the only field with a getter, so it is the one callers can read back.
     */
    private int state;
    private String result;//服务器返回的内容

    public void setCode(String code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setProgressPercentage(double progressPercentage) {
        this.progressPercentage = progressPercentage;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
