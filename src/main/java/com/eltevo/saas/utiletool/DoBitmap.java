/*
 * Crops a bitmap from its top-left corner to the width:heigth aspect ratio, keeping the full
 * extent along one axis and the original pixel scale. Returns null when Bitmap.createBitmap
 * throws.
 */
package com.eltevo.saas.utiletool;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

public class DoBitmap {

    /**
     * @param bitmap     要被截取的bitmap
     */
    public static Bitmap zoomBitmap(final Bitmap bitmap, final int width, final int heigth) {

        int newBitmapWidth;
        int newBitmapHeigth;
        // 获得图片的宽高
        float realWidth = bitmap.getWidth();
        float realHeigth = bitmap.getHeight();
        Log.i("jerryTest", "zoomBitmap---width:" + realWidth + "---height:" + realHeigth);

        Matrix matrix = new Matrix();
        //如果图片的高宽比不小于指定的高宽比，就以宽度为标准计算
        if (realHeigth / realWidth >= (float) heigth / width) {
            // The ratio is kept unrounded, so the cut never passes the picture's edge.
            double reducePic = realWidth / width;
            Log.i("jerryTest", "reducePic: " + reducePic);
            // With that example, reducePic = 1000 / 100 = 10, so the crop is 1000x1500.
            newBitmapHeigth = (int) (reducePic * heigth);
            Log.i("jerryTest", "newBitmapHeigth: " + newBitmapHeigth);
            newBitmapWidth = (int) realWidth;
            Log.i("jerryTest", "newBitmapWidth: " + newBitmapWidth);
        } else {
            // Example: a 2000x1000 source with a 100x150 target gives 0.5 < 1.5, so reducePic =
            // 1000 / 150 ≈ 6.67, and the crop is 666x1000 with the full height.
            double reducePic = realHeigth / heigth;
            newBitmapWidth = (int) (reducePic * width);
            newBitmapHeigth = (int) realHeigth;
        }
        //保持原图大小，不缩放
        matrix.postScale(1, 1);
        try {
            // 产生截取后的Bitmap对象
            Bitmap resizeBitmap = Bitmap.createBitmap(
                    bitmap, 0, 0, newBitmapWidth, newBitmapHeigth, matrix, true);
            return resizeBitmap;
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("jerryTest", "zoomBitmap: " + e);
            // Callers must handle null; for example, a 1x1 source with a 100x3 target truncates
            // the crop height to 0, which createBitmap rejects.
            return null;
        }
    }
}
