/*
 * Read-only holder for the image viewer's arguments: the images with url and title, and the index
 * to open at. There are no setters, so the fields can only be filled reflectively when the
 * arguments are parsed.
 */
package com.eltevo.saas.dataInfo;

import java.util.List;

/**
 * imageView.show 的参数：{"currentIndex":n,"imageList":[{"url","title"}]}
 */
public class ImageViewServiceItem {
    private int currentIndex;
    private List<Image> imageList;

    public int getCurrentIndex() {
        return currentIndex;
    }

    public List<Image> getImageList() {
        return imageList;
    }

    public static class Image {
        private String url;
        private String title;

        public String getUrl() {
            return url;
        }

        public String getTitle() {
            return title;
        }
    }
}
