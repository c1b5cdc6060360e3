/*
 * Stand-in for PhotoView (uk.co.senab.photoview, served by no registry): a plain zoomable
 * picture view. The picture is fitted to the view; two fingers zoom it (1x..3x) around their
 * focus, one finger moves a zoomed picture, a double tap resets it, and a single tap on the
 * picture goes to the OnPhotoTapListener.
 */
package uk.co.senab.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    private static final float MAX_SCALE = 3f;
    private final Matrix zoom = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private PhotoViewAttacher.OnPhotoTapListener photoTapListener;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = zoomValue(Matrix.MSCALE_X);
                float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
                zoom.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                fit();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                zoom.postTranslate(-dx, -dy);
                fit();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoom.reset();
                fit();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                RectF picture = pictureRect();
                if (photoTapListener != null && picture != null && picture.contains(e.getX(), e.getY())) {
                    photoTapListener.onPhotoTap(PhotoView.this, (e.getX() - picture.left) / picture.width(),
                            (e.getY() - picture.top) / picture.height());
                }
                return true;
            }
        });
    }

    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // a zoomed picture keeps the finger, so the pager does not turn the page while it moves
        getParent().requestDisallowInterceptTouchEvent(zoomValue(Matrix.MSCALE_X) > 1f);
        return true;
    }

    private float zoomValue(int index) {
        float[] values = new float[9];
        zoom.getValues(values);
        return values[index];
    }

    /** Keeps the zoomed view within its bounds and draws the fitted picture through the zoom. */
    private void fit() {
        Drawable drawable = getDrawable();
        if (zoom == null || drawable == null) {
            return;
        }
        float scale = zoomValue(Matrix.MSCALE_X);
        zoom.postTranslate(clamp(zoomValue(Matrix.MTRANS_X), getWidth() * (1 - scale)) - zoomValue(Matrix.MTRANS_X),
                clamp(zoomValue(Matrix.MTRANS_Y), getHeight() * (1 - scale)) - zoomValue(Matrix.MTRANS_Y));
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        matrix.postConcat(zoom);
        setImageMatrix(matrix);
    }

    private static float clamp(float value, float min) {
        return Math.min(0, Math.max(value, min));
    }

    /** Where the picture is drawn inside the view. */
    private RectF pictureRect() {
        if (getDrawable() == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
        getImageMatrix().mapRect(rect);
        return rect;
    }
}
