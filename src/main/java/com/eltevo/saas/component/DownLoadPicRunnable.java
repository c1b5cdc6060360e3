/*
 * Downloads an image over HTTP on whichever thread calls run, decodes it to a Bitmap, saves a copy
 * in the app's internal files directory under the given name, and reports to the callback. The
 * report comes from the finally block, so each run gives exactly one report: success whenever
 * decoding produced a bitmap, even if saving failed, and failure otherwise, including connection
 * or decode exceptions. The callback runs on that same thread.
 */
package com.eltevo.saas.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.eltevo.saas.context.AppContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadPicRunnable implements Runnable {

    private Context context;
    private String imgurl;
    private IDownLoadPicCallBack callBack;
    private String name;
    private AppContext app = AppContext.getInstance();

    public DownLoadPicRunnable(Context context,String imgurl,String name,IDownLoadPicCallBack callBack){
        this.context = context;
        this.imgurl = imgurl;
        this.callBack = callBack;
        this.name = name;
    }

    @Override
    public void run() {
        Bitmap bitmap = null;
        try {
            URL url = new URL(imgurl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(6000); //超时设置
            connection.setDoInput(true);
            connection.setUseCaches(false); //设置不使用缓存
            InputStream inputStream = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            if (bitmap != null) {
                // Saving happens before the success report, so the file write is attempted before
                // the callback runs.
                saveBitmap(bitmap, context.getFilesDir().getPath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if(bitmap!=null){
                callBack.onDownLoadSuccess(bitmap);
            }else{
                callBack.onDownLoadFailed();
            }
        }
    }

    /**
     * mkdir creates only the last folder level; any write exception is printed and swallowed.
     */
    private void saveBitmap(Bitmap bitmap, String folderPath) {

        File folderFile = new File(folderPath);
        if (!folderFile.exists()) {
            folderFile.mkdir();
        }
        try {
            FileOutputStream fos = new FileOutputStream(folderPath + "/" + name + ".png");
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
