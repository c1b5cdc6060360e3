/*
 * Serves file requests from the web page. download reads the target from JSON and runs an
 * AttachmentDownloadThread on a new thread, updating a progress notification. getFiles opens the
 * file chooser and, when the activity returns paths, sends their sizes and paths back through
 * getFilsPath. uploadFile posts one file on its own thread and pushes each upload state to the
 * same callback. Every reply goes through an AsyncServiceResult bound to the page's callback id
 * and web view, so the value these methods return never carries data.
 */
package com.eltevo.saas.serviceModelFactory;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.eltevo.saas.activity.BaseActivity;
import com.eltevo.saas.activity.WebActivity;
import com.eltevo.saas.component.JsExecNativeFunction;
import com.eltevo.saas.dataInfo.FileUrlInfo;
import com.eltevo.saas.dataInfo.UpLoadPictureInfo;
import com.eltevo.saas.utiletool.AttachmentDownloadThread;
import com.eltevo.saas.utiletool.DownLoadNotification;
import com.eltevo.saas.view.SaasWebView;
import com.yanzhenjie.nohttp.BasicBinary;
import com.yanzhenjie.nohttp.FileBinary;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.OnUploadListener;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FileService extends Service {
    private SaasWebView uploadFilesWebview;
    /**
     * Last download percentage shown in the notification; it lives on the instance, so it carries
     * over between downloads handled by the same FileService.
     */
    private int numRate=0;

    public FileService() {
    }

    /**
     * Needs "downloadURL" and "fileName"; if either is missing, the JSONException is printed and
     * nothing starts. The method is void, so reflection through ServiceFactory.Execute yields a
     * null ServiceResult.
     */
    public void download(String args) {
        Log.i("alexTest", "download: " + args);
        try {
            JSONObject jsonObject = new JSONObject(args);
            String downUrl = jsonObject.getString("downloadURL");
            // Only the last path part is kept, e.g. "docs/2/report.pdf" becomes "report.pdf".
            String fileName = new File(jsonObject.getString("fileName")).getName();
            String extendData = null;
            String categoryCode = null;
            if (!jsonObject.isNull("extendData")) {
                extendData = jsonObject.getString("extendData");
            }
            if (!jsonObject.isNull("categoryCode")) {
                categoryCode = jsonObject.getString("categoryCode");
            }
            startDownLoad();
            // The download runs on its own thread so the bridge call returns at once; progress
            // comes back through the listener below.
            new Thread(new AttachmentDownloadThread(getContext(), downUrl, fileName,
                    new AttachmentDownloadThread.OnDownloadRateChangeListener() {

                        @Override
                        public void onCurrentRateChange(boolean ret, int totolSize, int rate) {
                                DownLoadNotification downLoadNotification = new DownLoadNotification(getContext());
                                // Skips repeated rates, so reports of 10, 10 and 11 update the
                                // notification only twice, at 10 and 11.
                                if (rate != numRate){
                                    numRate = rate;
                                    downLoadNotification.showCustomProgressNotify(rate, "正在下载", "下载文件");
                                    downLoadNotification.setNotify(rate);
                                }
                        }
                    })).start();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //返回文件的绝对路径
    public void getFilsPath(ArrayList<FileUrlInfo> lists) {
        // Sends the list to the page asynchronously, using the callback id, context and web view
        // held by this service when it is called.
        AsyncServiceResult result = new AsyncServiceResult();
        result.setContext(getContext());
        result.setCallbackID(getCallbackId());
        result.setWebView(getWebView());
        result.setData(lists);
        result.execute();
    }

    //选择文件并返回文件信息
    public ServiceResult getFiles(String args) {
        Log.i("alexTest", "getFiles: " + args);

        try {
            JSONObject jsonObject = new JSONObject(args);
            final ArrayList<FileUrlInfo> lists = new ArrayList<>();
            // "maxTotal" is required and is passed to the chooser as its limit; a missing value
            // throws JSONException, so no chooser opens.
            int maxTotal = jsonObject.getInt("maxTotal");
            Context context = getContext();

            // Only a WebActivity can deliver the chooser result; any other context leaves the
            // request without a reply.
            if (context instanceof WebActivity) {

                JsExecNativeFunction.chooseFiles((BaseActivity) context, maxTotal);
                ((WebActivity) getContext()).setData(new WebActivity.GetActivityResultListner() {
                    @Override
                    public void getResultCode(int requestCode, Intent i) {
                        if (requestCode == WebActivity.GET_FILES_REQUEST) {
                            if (i != null) {
                                ArrayList<String> filePaths = null;
                                filePaths = i.getStringArrayListExtra("files");
                                for (int j = 0; j < filePaths.size(); j++) {
                                    Log.i("alexTest", "getFiles22: " + filePaths.get(j));
                                    String path = filePaths.get(j);
                                    File file = new File(path);
                                    FileUrlInfo info = new FileUrlInfo();
                                    // File.length() gives 0 for a path that does not exist, so
                                    // such an entry is still sent with size 0.
                                    info.setFileSize(file.length());
                                    info.setFileURI(path);
                                    lists.add(info);
                                }
                                Log.i("alexTest", "getFiles: " + lists.size());
                                getFilsPath(lists);
                            }


                        }
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("alexTest", "getFiles: wtf");
        // Returns an empty result straight away; the file list reaches the page later through
        // getFilsPath.
        return End();
    }

    /**
     * Posts the file as the "file" part of a POST to url on a worker thread. Each state is written
     * into one shared UpLoadPictureInfo and sent to the same callback: 0 start, 1 progress, 2
     * success with the response body, 3 error.
     */
    private void uploadFile(final String path, final String url) {

        final UpLoadPictureInfo loadPicture = new UpLoadPictureInfo();

        // The callback id and web view are read here, on the calling thread, because getWebView
        // reads a ThreadLocal and would not see the caller's web view inside the new thread.
        final AsyncServiceResult result = new AsyncServiceResult();
        result.setContext(getContext());
        result.setWebView(getWebView());
        Log.d("qwtest", "上传文件的callbackid=" + getCallbackId());
        result.setCallbackID(getCallbackId());
        new Thread(new Runnable() {
            @Override
            public void run() {

                File file = new File(path);
                // A missing or zero-length file ends the thread before any state is sent.
                if (!file.exists() || file.length() <= 0) {
                    return;
                }

                Request<String> request = NoHttp.createStringRequest(
                        url,
                        RequestMethod.POST);

                BasicBinary binary = new FileBinary(file);
                binary.setUploadListener(1, new OnUploadListener() {
                    @Override
                    public void onStart(int what) {
                        Log.i("---------------11--------", "onStart: ");

                        loadPicture.setCode("0");
                        loadPicture.setMessage("开始上传");
                        loadPicture.setProgressPercentage(0);
                        loadPicture.setState(0);
                        result.setData(loadPicture);
                        // Passes false for the start and progress states and true only for the
                        // success and error states.
                        result.execute(false);

                        Log.d("qwtest", "开始上传");
                    }

                    @Override
                    public void onCancel(int what) {

                    }

                    @Override
                    public void onProgress(int what, int progress) {
                        Log.i("---------------222--------", "onStart: ");
                        loadPicture.setCode("1");
                        loadPicture.setMessage("上传中");
                        // Maps the listener's percent to a fraction, e.g. 45 becomes 0.45.
                        loadPicture.setProgressPercentage(progress / 100.0);
                        loadPicture.setState(1);
                        result.setData(loadPicture);
                        result.execute(false);

                        Log.d("qwtest", "上传的字节=" + progress);
                    }

                    @Override
                    public void onFinish(int what) {
                        Log.i("---------------333--------", "onStart: ");

                    }

                    @Override
                    public void onError(int what, Exception exception) {
                        Log.i("---------------4444--------", "onStart: ");

                        loadPicture.setCode("3");
                        loadPicture.setMessage("上传失败");
                        loadPicture.setProgressPercentage(0);
                        loadPicture.setState(3);
                        result.setData(loadPicture);
                        result.execute(true);
                    }
                });

                request.add("file", binary);

                // Blocks this worker thread until the server answers; the upload listener fires
                // during this call.
                Response<String> response = NoHttp.startRequestSync(request);
                if (response.isSucceed()) {
                    Log.i("---------------5555--------", "onStart: ");

                    Log.i("alexTEst", "run: " + "成功");
                    String responseBody = response.get();
                    Log.i("alexTEst", "run: " + responseBody);

                    loadPicture.setCode("2");
                    loadPicture.setMessage("上传成功");
                    loadPicture.setProgressPercentage(1);
                    loadPicture.setState(2);
                    // The raw server body goes back to the page unchanged, with progress set to 1.
                    loadPicture.setResult(responseBody);
                    result.setData(loadPicture);
                    result.execute(true);
                    Log.d("qwtest", responseBody);
                } else {
                    Exception exception = response.getException();
                    // A failed response is only logged here; the page gets state 3 only if the
                    // upload listener reported an error.
                    Log.i("alexTest", "run: " + exception);
                }

            }
        }).start();
    }

    private void startDownLoad() {

    }
}
