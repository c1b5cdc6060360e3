/*
 * Image reply with the file URI and a boxed size. Unlike a primitive, fileSize stays null until it
 * is set.
 */
package com.eltevo.saas.dataInfo;

/**
 * camera.getPicture 返回给页面的图片信息
 */
public class PictureUrl {
    private String imgURI;//图片路径
    private Long fileSize;//图片大小

    public String getImgURI() {
        return imgURI;
    }

    public void setImgURI(String imgURI) {
        this.imgURI = imgURI;
    }

    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }
}
