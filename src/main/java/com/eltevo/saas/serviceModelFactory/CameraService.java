/*
 * Handles the page's camera and picture actions. getPicture opens a camera-or-gallery dialog and
 * returns the chosen path and size. uploadPicture compresses a local image and posts it to a URL
 * on a background thread while reporting progress. scanQR starts a QR scan and returns the scanned
 * text. Each action returns End at once, and the real answers go back later through
 * AsyncServiceResult, using the callback ID and web view taken from the current call; the
 * activity-result listeners are installed with setData only when the context is a
 * WebviewInfoActivity.
 */
package com.eltevo.saas.serviceModelFactory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.eltevo.saas.activity.WebActivity;
import com.eltevo.saas.activity.WebviewInfoActivity;
import com.eltevo.saas.component.JsExecNativeFunction;
import com.eltevo.saas.context.SaasConstants;
import com.eltevo.saas.dataInfo.PictureUrl;
import com.eltevo.saas.dataInfo.ScanZxingItem;
import com.eltevo.saas.dataInfo.UpLoadPictureInfo;
import com.eltevo.saas.serviceModelFactory.dealExceptions.ServiceException;
import com.eltevo.saas.utiletool.PictureUtil;
import com.eltevo.saas.view.CameraOrPictureDialog;
import com.eltevo.saas.view.SaasWebView;
import com.yanzhenjie.nohttp.BasicBinary;
import com.yanzhenjie.nohttp.FileBinary;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.OnUploadListener;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
拍照相关的方法
 **/
public class CameraService extends Service{
   /**
    * uploadPicture sets imguri and uploadurl and passes them straight to uploadFile; each call
    * overwrites them.
    */
   private String imguri;
   private String uploadurl;
   /**
    * Set from getWebView at the start of each upload and given to that upload's result object.
    */
   private  SaasWebView uplaodWebview;

    /**
     * 图片上传到服务器
     */
    //action方法
    public ServiceResult uploadPicture(String actionParams) throws ServiceException {

        Log.d("xlftest", "进入上传图片的服务");
        try {
            // Both imgURI and uploadURL are required; a missing key or bad JSON becomes a
            // ServiceException, so no upload starts.
            JSONObject json = new JSONObject(actionParams);
            imguri = json.getString("imgURI");
            uploadurl = json.getString("uploadURL");
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ServiceException(e.getMessage());
        }

        try {
            Log.i("zptest", "imguri:" + imguri + "          uploadurl:" + uploadurl);
            // uploadFile returns as soon as its thread is started, so this catch only sees setup
            // errors; upload failures reach the page as a result with state 3.
            uploadFile(imguri, uploadurl);
        }catch (Exception e){
            e.printStackTrace();
        }

        return End();
    }

    /**
     * 判断权限的方法
     *
     */
    @AfterPermissionGranted(SaasConstants.REQUEST_SAVE)
    private void judgePermission(Context context){
        // When either storage permission is missing, both are requested together; the cast to
        // Activity relies on getPicture having already checked for WebviewInfoActivity.
        String[] perms = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
        if(!EasyPermissions.hasPermissions(context, perms)){
            //就是没有权限
            EasyPermissions.requestPermissions((Activity) context, "当前功能需要存储权限，否则无法使用", SaasConstants.REQUEST_SAVE, perms);
        }
    }


    //获取图片路径--就是点击一个弹出弹窗，然后获取图片的路径
    public ServiceResult getPicture(String actionParams) throws ServiceException {
        Log.d("zptest", "进入上传图片的服务");
        Context context = getContext();
        // In any other context the dialog still opens, but the choice made in it is not sent back
        // to the page.
        if (context instanceof WebviewInfoActivity){
            judgePermission(context);
            ((WebviewInfoActivity)context).setData(new WebActivity.GetActivityResultListner() {
                @Override
                public void getResultCode(int requestCode, Intent data) {

                    // The gallery and camera request codes both return the path in the
                    // "picturePath" extra and the size in "picSize", which defaults to 0.
                    if (requestCode == WebActivity.GET_PICTURE_REQUEST || requestCode == WebActivity.OPEN_CAMERA) {
                        if(data != null){
                            String pictureUrl = data.getStringExtra("picturePath");
                            Long picsize=data.getLongExtra("picSize",0);
                            AsyncServiceResult result = new AsyncServiceResult();
                            result.setContext(getContext());
                            Log.d("xlftest", "得到图片路径的callbackid=" + getCallbackId());
                            result.setCallbackID(getCallbackId());
                            result.setWebView(getWebView());
                            PictureUrl picture = new PictureUrl();
                            picture.setImgURI(pictureUrl);
                            picture.setFileSize(picsize);
                            Log.d("xlftest", "url=" + picture.getImgURI());
                            result.setData(picture);
                            // The no-argument execute passes true as keep_callback.
                            result.execute();
                        }else{
                            Log.i("jerryTest", "getResultCode: 取消操作了，无返回值");
                        }
                    }
                }
            });
        }
        Log.d("xlftest", "进入获取图片路径的服务");
        //弹出对话框的方法
        CameraOrPictureDialog cameraDialog = new CameraOrPictureDialog(getContext(), true, null);
        cameraDialog.show();
        return End();
    }

    //按照文件上传的常规方法进行文件的封装
    private  void  uploadFile(final String path, final String url){

        uplaodWebview=getWebView();
        final UpLoadPictureInfo loadPicture=new UpLoadPictureInfo();
        // One result object, carrying this call's callback ID, is reused for every message of this
        // upload, so all of them go to the same page callback.
        final AsyncServiceResult result = new AsyncServiceResult();
        result.setContext(getContext());
        result.setWebView(uplaodWebview);
        Log.d("xlftest", "上传文件的callbackid=" + getCallbackId());
        result.setCallbackID(getCallbackId());

        new Thread(new Runnable() {
            @Override
            public void run() {
                String compressedPath = null;
                try {
                    // The file that is sent and later deleted is the one at the path returned by
                    // PictureUtil.bitmapToPath, not the file at the original path.
                    compressedPath = PictureUtil.bitmapToPath(getContext(), path);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                final File file = new File(compressedPath);
                Log.i("zptest", "file:" + file.length());
                // When the file is missing or empty, nothing is uploaded and no message reaches
                // the page.
                if (file != null && file.exists() && file.length()>0) {
                    Request<String> request = NoHttp.createStringRequest(url, RequestMethod.POST);
                    BasicBinary binary = new FileBinary(file);
                    // loadPicture's code and state always match: 0 means start, 1 means uploading
                    // with a fraction from 0 to 1, 2 means success and 3 means failure.
                    final OnUploadListener uploadListener = new OnUploadListener() {
                        @Override
                        public void onStart(int what) {
                            loadPicture.setCode("0");
                            loadPicture.setMessage("开始上传");
                            loadPicture.setProgressPercentage(0);
                            loadPicture.setState(0);
                            result.setData(loadPicture);
                            // Start and progress messages pass false as keep_callback; only the
                            // final success or failure message passes true.
                            result.execute(false);
                            Log.d("xlftest", "开始上传");

                        }

                        @Override
                        public void onCancel(int what) {

                        }

                        @Override
                        public void onProgress(int what, int progress) {
                            loadPicture.setCode("1");
                            loadPicture.setMessage("上传中");
                            // progress arrives as a percentage, and dividing by 100.0 turns it
                            // into a fraction, so 45 becomes 0.45.
                            loadPicture.setProgressPercentage(progress/100.0);
                            loadPicture.setState(1);
                            result.setData(loadPicture);
                            result.execute(false);
                            Log.d("xlftest", "上传的字节=" + progress);
                        }

                        @Override
                        public void onFinish(int what) {
                        }

                        @Override
                        public void onError(int what, Exception exception) {
                            loadPicture.setCode("3");
                            loadPicture.setMessage("上传失败");
                            loadPicture.setProgressPercentage(0);
                            loadPicture.setState(3);
                            result.setData(loadPicture);
                            result.execute(true);
                        }
                    };
                    // The what value 1 identifies this binary in listener calls and matches the
                    // value passed to onError below.
                    binary.setUploadListener(1, uploadListener);
                    request.add("file", binary);
                    // startRequestSync blocks this worker thread until the response is complete.
                    Response<String> response = NoHttp.startRequestSync(request);
                    if(response.isSucceed()) {
                        String responseString = response.get();
                        Log.i("jerryTEst", "run: "+responseString);
                        loadPicture.setCode("2");
                        loadPicture.setMessage("上传成功");
                        // Success reports the server's response text in result, with the progress
                        // set to 1.
                        loadPicture.setProgressPercentage(1);
                        loadPicture.setState(2);
                        loadPicture.setResult(responseString);
                        result.setData(loadPicture);
                        result.execute(true);
                        if(file != null && file.exists()){
                            // The uploaded file is deleted only after a successful upload; after a
                            // failure it stays in place.
                            file.delete();
                        }
                        Log.d("xlftest", responseString);
                    }else{
                        Exception exception = response.getException();
                        Log.i("jerryTest", "run: "+exception);
                        if (loadPicture.getState() != 3) {//上传中出错时onError已回复
                            uploadListener.onError(1, exception);
                        }
                    }
                }
            }
        }).start();
    }

    //调用了zxing的方法打开二维码扫描
    public ServiceResult scanQR(String actionParams) {
        Context context = getContext();
        final ScanZxingItem scanZxingItem = new ScanZxingItem();
        // Without a WebviewInfoActivity no scan starts and nothing is sent back to the page.
        if(context instanceof WebviewInfoActivity){
            //启动扫描开启的界面
            JsExecNativeFunction.getZxingDate((WebviewInfoActivity)context);
            ((WebviewInfoActivity)getContext()).setData(new WebActivity.GetActivityResultListner() {
                @Override
                public void getResultCode(int requestCode, Intent data) {
                    if(requestCode == WebActivity.QRCODE_REQUEST){
                        if(data != null){ //表示从扫描的界面传回来有数据
                            Bundle bundle = data.getExtras();
                            if(bundle != null){
                                String qrResult = bundle.getString("QrResult");
                                Log.i("qrCode", "onActivityResult得到的数据: "+qrResult);
                                Log.i("jerryTest", "finish: "+data);
                                //返回的结果需要是一个固定的格式，与js中方法的前半截一致，所以写成一个类
                                scanZxingItem.setSucceed(true);
                                scanZxingItem.setUrl(qrResult);
                                getQcCode(scanZxingItem);
                            }
                        }else{
                            Log.i("jerryTest", "getResultCode: 是空的");
                        }
                    }
                }
            });
        }else {
            Log.i("jerryTest", "scanQR: 没在activity中调用");
        }
        // This line runs before any scan result has been stored in scanZxingItem.
        Log.i("jerryTest", "scanQR: "+scanZxingItem.getUrl());
        return End();
    }

    private void getQcCode(ScanZxingItem scanZxingItem){
        AsyncServiceResult result = new AsyncServiceResult();
        result.setContext(getContext());
        result.setWebView(getWebView());
        result.setCallbackID(getCallbackId());

        // The scan item is sent with the no-argument execute, which passes true as keep_callback.
        result.setData(scanZxingItem);
        result.execute();
        Log.i("zptest", scanZxingItem.getUrl());
    }

}
