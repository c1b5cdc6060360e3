/*
 * Downloads a file with HTTP GET on its own thread into a folder named per app and per user,
 * reports progress through a listener, and opens the finished file with the Intent built by
 * OpenFile. The listener is called on this worker thread with a finish flag, a result type and a
 * percent. On failure the partial file is deleted; a missing viewer app is reported as
 * NO_APPLICTION_FIND and the complete file is kept. Interruption stops the copy and deletes the
 * partial file without calling the listener.
 */
package com.eltevo.saas.utiletool;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import com.eltevo.saas.context.AppContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AttachmentDownloadThread extends Thread {
    /**
     * Result types passed as the listener's second argument.
     */
    public static final int DOWNLOAD_FAILURE = 0, DOWNLOAD_OK = 1, NO_APPLICTION_FIND = 2;
    private static final int startNotifyId = 1001;
    private static final int endNotifyId = 1002;
    private NotificationManager mNotificationManager;
    private Notification mNotification;
    private String fileName;
    private OnDownloadRateChangeListener listener;
    private String url;
    /**
     * Last computed percent; the final and error callbacks pass the most recent value.
     */
    private int rate = 0;
    /**
     * Set to true once the stream is fully read, so the error handler can tell a complete file
     * from a partial one.
     */
    private boolean isFinish = false;
    private Context context;
    private String url_prefix;
    /**
     * The AppContext singleton is fetched when the thread object is created; its storage supplies
     * the user name for the folder.
     */
    private AppContext app = AppContext.getInstance();

    public AttachmentDownloadThread(final Context context, final String url, final String fileName,
                                    final OnDownloadRateChangeListener listener) {
        this.context = context;
        this.url = url;
        this.fileName = fileName;
        this.listener = listener;
    }

    @Override
    public void run() {
        File currentFile = null;
        FileOutputStream fos = null;
        HttpURLConnection conn = null;
        try {
            // A malformed URL throws here and ends in the generic failure branch.
            URL downloadUrl = new URL(this.url);
            // 获取连接对象
            conn = (HttpURLConnection) downloadUrl.openConnection();
            conn.setRequestMethod("GET");
            conn.connect();
            // The status is only logged: a 4xx or 5xx makes getInputStream throw, and the catch
            // then deletes the empty file created on the next lines.
            Log.i("zptest", "responseCoede:" + conn.getResponseCode());
            Log.i("zptest", "responseCoede:" + this.url);

            // currentFile is set before the output stream opens, so the catch can delete whatever
            // was written.
            File file = currentFile = getDownloadFile(this.fileName);
            fos = new FileOutputStream(file);
            InputStream is = conn.getInputStream();
            // getContentLength returns -1 when the server sends no length, and the percent then
            // comes out negative; it is held as a double so the division below is not truncated.
            double count = conn.getContentLength();
            double downLoadFileSize = 0;
            byte[] buffer = new byte[1 * 1024];
            int len;
            isFinish = false;
            while (true) {
                len = is.read(buffer);
                // read returns -1 at end of stream; this branch finishes the download.
                if (len <= 0) {
                    isFinish = true;
                    if (listener != null) {
                        listener.onCurrentRateChange(isFinish, DOWNLOAD_OK, rate);
                    }
                    // If no app can open this file type, startActivity throws
                    // ActivityNotFoundException, handled in the catch with isFinish already true.
                    Intent attachmentIntent = OpenFile.openFile(file.getPath());
                    // This second getDownloadFile call is only for logging; it recomputes the same
                    // path.
                    Log.i("xxx", getDownloadFile(fileName).getPath());
                    context.startActivity(attachmentIntent);
                    fos.close();
                    break;
                }
                // The interrupt flag is checked only between chunks, so a read that blocks is not
                // cut short by it.
                if (Thread.currentThread().isInterrupted()) {
                    Log.i("xxx", "Thread is interrupt");
                    deleteFile(file.getPath());
                    fos.close();
                    break;
                }
                fos.write(buffer, 0, len);
                downLoadFileSize += len;
                // 当前进度值
                rate = (int) (downLoadFileSize / count * 100);
                if (listener != null) {
                    // isFinish is still false here, so the listener sees an in-progress update.
                    listener.onCurrentRateChange(isFinish, DOWNLOAD_OK, rate);
                }
            }
        } catch (Exception e) {
            // The download finished before this exception, so the file is kept.
            if (e instanceof ActivityNotFoundException) {
                isFinish = true;
                if (listener != null) {
                    listener.onCurrentRateChange(isFinish, NO_APPLICTION_FIND, rate);
                    Log.i("zptest", "--->>count");
                }
            } else {
                // The !isFinish check keeps a complete file when an exception comes after the end
                // of the stream.
                if (currentFile != null && !isFinish) {
                    deleteFile(currentFile.getPath());
                }
                isFinish = true;
                if (listener != null) {
                    listener.onCurrentRateChange(isFinish, DOWNLOAD_FAILURE, rate);
                    Log.i("zptest", "--->>count");
                }
            }
            Log.e("error", "", e);
        } finally {
            // fos may already be closed in the loop; closing a closed FileOutputStream again has
            // no effect.
            if (conn != null) {
                conn.disconnect();
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Builds <root>/<appName>/<user name, or appName when the user name is "">/fileName, with
     * external storage as root when it is mounted and the app's /data/data folder otherwise.
     * Example: user "" and app name "Foo" gives .../Foo/Foo/report.pdf.
     */
    private File getDownloadFile(final String fileName) throws Exception {

        String appName;
        if (app.getStorage().getUsername().equals("")) {
            appName = app.getAppName();
        } else {
            appName = app.getStorage().getUsername();
        }
        boolean flag = false;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // 存在sd卡
            flag = true;
        }
        File file;
        if (flag) {
            // 存在sd卡,将文件下载到sd卡
            file = new File(Environment.getExternalStorageDirectory().getPath()
                    + "/" + app.getAppName() + "/"
                    + appName);

            if (!file.exists()) {
                // The mkdirs result is ignored; if it fails, the FileOutputStream constructor
                // throws and the download fails.
                file.mkdirs();
            }
            return new File(file, fileName);
        } else {
            // 不存在sd卡
            file = new File("/data/data/" + context.getPackageName() + "/"
                    + app.getAppName() + "/" + appName);

            if (!file.exists()) {
                file.mkdirs();
            }
            return new File(file, fileName);
        }
    }

    private boolean deleteFile(final String deleteFilePath) {
        File file = new File(deleteFilePath);
        // Returns false without deleting when the path is not a regular file.
        if (file.isFile() && file.exists()) {
            return file.delete();
        }
        return false;
    }

    /**
     * Called on the download thread, so any view updates must be posted to the main thread.
     */
    public interface OnDownloadRateChangeListener {
        public void onCurrentRateChange(boolean isFinish, int type, int rate);
    }

}
