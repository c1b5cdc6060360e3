/*
 * Stand-in for PhotoView's PhotoViewAttacher (library served by no registry): the tap listener
 * type of PhotoView.
 */
package uk.co.senab.photoview;

import android.view.View;

public class PhotoViewAttacher {

    public interface OnPhotoTapListener {
        /** x and y: where the tap fell on the picture, as fractions of its width and height. */
        void onPhotoTap(View view, float x, float y);
    }
}
