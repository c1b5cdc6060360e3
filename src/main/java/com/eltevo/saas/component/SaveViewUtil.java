/*
 * Renders a View into a bitmap and saves it as a JPEG on external storage. saveScreen relies on
 * convertViewToBitmap for the drawing and returns the file path, or null when storage is
 * unavailable or writing fails.
 */
package com.eltevo.saas.component;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 截取 imagebutton上的点击区 的截图
 */

public class SaveViewUtil {


    /**
     * Writes to the cn/investor folder under external storage, naming the file from the one-based
     * index, so index 0 gives "1.jpg". An existing file with that name is deleted first. The
     * bitmap is recycled afterwards, so callers only get the path.
     */
    public static String saveScreen(View v, int index, int id) {
        String fileName = "";
        String fileString = Environment.getExternalStorageDirectory().toString();
        File fileDirectory = new File(fileString + "/cn/investor/");
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (!fileDirectory.exists()) {
                fileDirectory.mkdirs();
            }
        } else {
            return null;
        }
        Bitmap bmp = convertViewToBitmap(v);
        try {
            File mCaptureFile = null;
            if (bmp != null) {
                mCaptureFile = new File(fileDirectory, "" + (index + 1) + ".jpg");
                if (mCaptureFile.exists()) {
                    mCaptureFile.delete();
                }
                Log.i("debugTest", "saveScreen: " + mCaptureFile.toString());
                OutputStream outputStream = null;
                outputStream = new FileOutputStream(mCaptureFile);
                // Quality 100 is the highest JPEG setting.
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.close();
            } else {
                Log.i("debugTest", "id" + id + " null");
            }
            fileName = mCaptureFile.getPath();
            return fileName;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            v.setDrawingCacheEnabled(false);
            if (bmp != null) {
                bmp.recycle();
            }
            System.gc();
        }
    }

    /**
     * 将该view变成Bitmap
     */
    public static Bitmap convertViewToBitmap(View view) {
        if (view == null) {
            return null;
        }
        // RGB_565 has no alpha channel, so transparent areas come out opaque. Translating by the
        // negative scroll offset puts the scrolled-to content at the bitmap origin.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(-view.getScrollX(), -view.getScrollY());
        view.draw(canvas);
        return bitmap;
    }
}
