/*
 * Base list adapter that holds a caller-supplied list of rows, serves the count and item lookup,
 * and leaves row building to subclasses through getView. It also builds two image display option
 * sets from the Universal Image Loader library for subclasses to use.
 */
package com.eltevo.saas.ebuilding.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public abstract class MyBasicAdapter<T> extends BaseAdapter {

    protected Context ctx;
    protected List<T> rows;
    protected DisplayImageOptions options;
    protected DisplayImageOptions optionss;

    public MyBasicAdapter(Context ctx, List<T> rows) {
        this.ctx = ctx;
        this.rows = rows;
        // Resource id 0 means no placeholder image while loading, for empty URIs or on failure;
        // images are cached in memory and on disk, follow EXIF orientation and fade in over 300
        // ms.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(0)
                .showImageForEmptyUri(0)
                .showImageOnFail(0)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();

        optionss = new DisplayImageOptions.Builder()
                .showImageOnLoading(0)
                .showImageForEmptyUri(0)
                .showImageOnFail(0)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();

    }

    /**
     * Appends to the same list the caller passed in and does not call notifyDataSetChanged, so
     * callers must refresh the view themselves.
     */
    public void addMoreDomain(List<T> more) {
        for (T d : more) {
            rows.add(d);
        }

    }

    @Override
    public int getCount() {
        return rows.size();
    }

    public void clearData() {
        if (rows != null && rows.size() > 0) {
            rows.clear();
        }
    }

    public List<T> getData() {
        return rows;
    }

    @Override
    public T getItem(int position) {
        // Position is shifted by one: position 1 returns rows index 0.
        return rows.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        // Uses the same shift as getItem, so position 1 gives id 0.
        return position - 1;
    }

    @Override
    public abstract View getView(int position, View convertView,
                                 ViewGroup parent);

    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static and synchronized, so the record of shown image URIs is shared by every instance
         * and thread.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {


            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // Fades in over 500 ms only the first time a URI finishes loading; later loads of
                // the same URI show without the animation.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
}
