/*
 * Immutable list row for a recitation piece: id, title and publish time are fixed at construction
 * and exposed through getters.
 */
package com.eltevo.saas.ebuilding;

/**
 * 经典诵读列表的一行
 */
public class TDjSutraChant {
    private String id;
    private String title;
    private String publishTime;

    public TDjSutraChant(String id, String title, String publishTime) {
        this.id = id;
        this.title = title;
        this.publishTime = publishTime;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPublishTime() {
        return publishTime;
    }
}
