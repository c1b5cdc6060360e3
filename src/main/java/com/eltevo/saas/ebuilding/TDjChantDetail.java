/*
 * Detail record of one recitation piece. It holds the id, title, publish time and content as plain
 * strings with getters and setters, and the time is not parsed.
 */
package com.eltevo.saas.ebuilding;

/**
 * 经典诵读详情
 */
public class TDjChantDetail {
    private String id;
    private String title;
    private String publishTime;
    private String content;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
