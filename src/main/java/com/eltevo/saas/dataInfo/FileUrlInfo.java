/*
 * Carries one file's byte size and URI back to the page; both fields are set-only.
 */
package com.eltevo.saas.dataInfo;

/**
 * file.getFiles 返回给页面的文件信息
 */
public class FileUrlInfo {
    private long fileSize;
    private String fileURI;

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setFileURI(String fileURI) {
        this.fileURI = fileURI;
    }
}
