package com.baidu.mapapi.map;

import android.graphics.Typeface;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's text label options (the SDK is not served by any registry); the
 * style is for a renderer, which the stand-in map has not.
 */
public final class TextOptions extends OverlayOptions {
    private LatLng position;
    private String text;
    private int bgColor;
    private int fontColor;
    private int fontSize;
    private Typeface typeface;

    public TextOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public TextOptions text(String text) {
        this.text = text;
        return this;
    }

    public TextOptions bgColor(int color) {
        bgColor = color;
        return this;
    }

    public TextOptions fontColor(int color) {
        fontColor = color;
        return this;
    }

    public TextOptions fontSize(int size) {
        fontSize = size;
        return this;
    }

    public TextOptions typeface(Typeface typeface) {
        this.typeface = typeface;
        return this;
    }

    @Override
    Overlay toOverlay() {
        return new Overlay(position);
    }
}
