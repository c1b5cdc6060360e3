/*
 * Decodes an image in two passes, first its size and then the pixels at a reduced sample, and
 * writes it to the cache directory as a JPEG.
 */
package com.eltevo.saas.utiletool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 上传前压缩图片
 */
public class PictureUtil {
    private static final int MAX_SIDE = 1280;//压缩后的最长边
    private static final int QUALITY = 80;

    /**
     * 把图片压缩后另存为临时文件，返回其路径（上传完成后由调用者删除）。
     * 不是图片或存不下时返回""：调用者见文件不存在，就不上传。
     */
    public static String bitmapToPath(Context context, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Doubles the sample until the longest side fits: 4000x3000 goes 1→2→4, giving 1000 ≤
        // 1280, so it decodes at 1000x750. If the bounds read fails, the sizes are -1 and the loop
        // stops at 1.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // Null means the file could not be decoded as an image.
        if (bitmap == null) {
            return "";
        }
        try {
            // A unique 'upload…jpg' file in the app cache directory; it is not deleted here.
            File file = File.createTempFile("upload", ".jpg", context.getCacheDir());
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
            } finally {
                out.close();
            }
            return file.getPath();
        } catch (IOException e) {
            return "";
        } finally {
            // Recycled on every path after decoding, write failures included, because the bitmap
            // itself is never returned.
            bitmap.recycle();
        }
    }
}
